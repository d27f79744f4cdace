package com.ng.integrations.perfios.bsa.dto;

import lombok.Data;

/**
 * A statement upload: the file's bytes and name, its document type and its password, if any.
 */
@Data
public class UploadFileDTO {
	private byte[] file;
	private String fileName;
	private String documentType;
	private String password;
}
