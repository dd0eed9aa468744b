/*
 * String identifiers for SDK error details, covering missing network, parse and signature-check
 * failures, database insert and delete failures, and cancellation.
 */
package com.brivovia.api.constants;

/**
 * SDK错误详情
 */
public interface ErrorNames {

    String NO_NETWORK = "no_network";

    String PARSE_ERROR = "parse_error";

    String VERIFY_SIGN_ERROR = "verify_sign_error";

    String DB_INSERT_ERROR = "db_insert_error";

    String DB_DELETE_ERROR = "db_delete_error";

    String CANCELLED = "cancelled";
}
