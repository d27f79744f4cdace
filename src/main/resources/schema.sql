create table fintech_config (
    id bigint auto_increment primary key,
    name varchar(255) not null,
    config_value varchar(2000)
);

create table events (
    id bigint auto_increment primary key,
    event_name varchar(255),
    reference_id varchar(255),
    work_item_id varchar(255),
    provider varchar(255),
    tenant_id varchar(255),
    type varchar(50),
    transaction_status varchar(50),
    response_code int,
    url varchar(2000),
    error_message clob,
    created_at bigint,
    updated_at bigint
);

create table req_res_log (
    id bigint auto_increment primary key,
    event_id bigint,
    request clob,
    response clob,
    created_at bigint
);
