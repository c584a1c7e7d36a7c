package com.elleno.asotracking;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class URLParameters {

    StringBuilder mBuilder = new StringBuilder();

    /**
     * Add a parameter name/value pair.  The name/value pair is URL
     * escaped by this method.  A null value is okay; null is used to 
     * indicate a "flag" style parameter such as p=123&f&ce=UTF-8. Null
     * value removes the '=' following the name.
     * A null name is ignored (not added) so it is safe to do something like
     * add(null, request.getParameter("missing")) and not have the parameter
     * show up in the resulting String (but it is definitely NOT safe to do
     * add(request.getParameter("missing"), value).
     * 
     * @param name is the name to add
     * @param value is the value to add
     */
    void add(String name, String value) throws UnsupportedEncodingException {
        // A null name adds nothing, not even a separator, so the query string stays unchanged.
        if(name != null) {
            // The separator goes only between pairs, so an empty builder never starts with '&'.
            if (mBuilder.length() > 0) {
                mBuilder.append("&");
            }
            // The name uses the single-argument encoder while the value is encoded as UTF-8, so
            // they may differ for non-ASCII names.
            mBuilder.append(URLEncoder.encode(name));
            // A null value yields a bare flag such as "f" with no '='.
            if(value != null) {
                mBuilder.append("=");
                mBuilder.append(URLEncoder.encode(value, "UTF-8"));
            }
        }
    }
    String queryString() {
        return mBuilder.toString();
    }
}
