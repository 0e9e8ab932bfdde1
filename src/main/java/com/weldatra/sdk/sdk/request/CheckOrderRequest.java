/*
 * Builds the order-state query: the caller sets order_no, and the request goes as POST to the
 * check-order URL. Its answer is parsed as a CheckorderResponse and handed to the callback given
 * at construction.
 */
package com.weldatra.sdk.sdk.request;

import com.weldatra.sdk.bisnet.PARequest;
import com.weldatra.sdk.net.IRequestCallBack;
import com.weldatra.sdk.net.RequestParameter;
import com.weldatra.sdk.sdk.constant.UrlMgr;
import com.weldatra.sdk.sdk.response.CheckorderResponse;

/**
 * Asks for an order's state by its number; the account is the token's.
 */
public class CheckOrderRequest extends PARequest<CheckorderResponse> {
    /**
     * The only field marked as a request parameter, so it must be set before sending.
     */
    @RequestParameter
    public String order_no;

    public CheckOrderRequest(IRequestCallBack<CheckorderResponse> callback) {
        super(CheckorderResponse.class, callback);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    @Override
    protected String getReqUrl() {
        return UrlMgr.getCheckOrderUrl();
    }

}
