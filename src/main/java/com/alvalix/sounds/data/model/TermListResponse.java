/*
 * Gson result of getCategories; success, data and pagination stay false or null when the reply
 * leaves them out.
 */
package com.alvalix.sounds.data.model;

import java.util.List;

/**
 * {"success":…, "data":[term…], "pagination":{…}}
 */
public class TermListResponse {
    private boolean success;
    private List<Term> data;
    private Pagination pagination;

    public boolean isSuccess() {
        return success;
    }

    public List<Term> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
