/*
 * String identifiers for API operations, covering initialization, auth, three order-creation
 * variants, order query, two order-sync variants, and two further named operations.
 */
package com.brivovia.api.constants;

/**
 * API接口命名
 */
public interface ApiNames {

    String INIT = "init";

    String AUTH = "auth";

    String WAP_MAKE_ORDER = "wap.makeorder";

    String OP_MAKE_ORDER = "op.makeorder";

    String GW_MAKE_ORDER = "gw.makeorder";

    String QUERY_ORDER = "query.order";

    String SYNC_ORDER_NORMAL = "sync.order.normal";

    String SYNC_ORDER_GW = "sync.order.gw";

    String UCDNS = "ucdns";

    String UI_THREAD_BLOCK = "ui.thread.block";
}
