/*
 * Serves canned integration responses from the classpath instead of calling the remote service.
 * Each public method opens a named resource through the class loader, copies it fully into memory
 * and closes the stream through try-with-resources. Three methods use fixed JSON file names,
 * getMockPerfiosResponse builds the name from its argument, and getMockPDF returns raw bytes
 * rather than text. The instance holds no state, so the methods can be called in any order.
 */
package com.ng.integrations.perfios.bsa.mock;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MockPerfiosBSAResponse {

    private static final Logger log = LoggerFactory.getLogger(MockPerfiosBSAResponse.class);
    /**
     * Reads BSAUploadResponse.json from the classpath root. readLine drops line terminators, so
     * the result is the file's lines joined with no separators.
     */
    public String uploadBankStatementMock() throws IOException {
        String mock = null;
        // If the resource is absent, the stream is null and wrapping it in InputStreamReader
        // throws NullPointerException, so a missing file fails the call instead of returning null.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("BSAUploadResponse.json")) {
            StringBuilder sb = new StringBuilder();
            // InputStreamReader without a charset decodes with the platform default charset.
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(in), 65728)){
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }
            mock = sb.toString();
        }
        return mock;
    }

    public String getBSAReport() throws IOException {
        String mock = null;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("BSA_Report_retail.json")) {
            StringBuilder sb = new StringBuilder();
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(in), 65728)){
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }
            mock = sb.toString();
        }
        return mock;
    }

    public String getMockReferenceId() throws IOException {
        String mock = null;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("BSAReferenceId.json")) {
            StringBuilder sb = new StringBuilder();
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(in), 65728)){
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }
            mock = sb.toString();
        }
        return mock;
    }

    /**
     * Resolves the resource as api_name plus .json, so "reports" loads reports.json from the
     * classpath root. A null api_name produces the name "null.json".
     */
    public String getMockPerfiosResponse(String api_name) throws IOException {
        String mock = null;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(api_name+".json")) {
            StringBuilder sb = new StringBuilder();
            try(BufferedReader reader = new BufferedReader(new InputStreamReader(in), 65728)){
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }
            mock = sb.toString();
        }
        return mock;
    }

    /**
     * Copies the resource api_name + ".pdf" byte for byte with no character decoding, so binary
     * content is kept unchanged.
     */
    public byte[] getMockPDF(String api_name) throws IOException {
        log.debug("api_name  "+api_name);

        try (InputStream input = getClass().getClassLoader().getResourceAsStream(api_name + ".pdf"); ByteArrayOutputStream os = new ByteArrayOutputStream()) {

            byte[] buffer = new byte[0xFFFF];

            // read returns how many bytes it actually filled, which may be fewer than the buffer
            // holds, and -1 at end of stream. Writing only len bytes keeps stale buffer contents
            // out of the result.
            for (int len = input.read(buffer); len != -1; len = input.read(buffer)) {
                os.write(buffer, 0, len);
            }

            return os.toByteArray();
        }

    }

    private static String readFileAsString(String file) throws Exception
    {
        return new String(Files.readAllBytes(Paths.get(file)));
    }

}
