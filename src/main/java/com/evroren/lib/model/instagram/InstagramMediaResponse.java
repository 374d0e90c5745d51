/*
 * JSON model of an Instagram media listing: the posts under "data" and the paging block under
 * "pagination". Other fields are ignored, and either field stays null when missing from the input.
 */
package com.evroren.lib.model.instagram;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramMediaResponse {
    @JsonProperty("data")
    private List<InstagramPostData> data;

    @JsonProperty("pagination")
    private PaginationModel pagination;

    public PaginationModel getPagination() {
        return pagination;
    }

    public void setPagination(PaginationModel pagination) {
        this.pagination = pagination;
    }

    public List<InstagramPostData> getData() {
        return data;
    }

    public void setData(List<InstagramPostData> data) {
        this.data = data;
    }
}
