/*
 * Holds one page-reading record of a magazine: the boxed times stay null until set, and the tests
 * expect timeDifference to equal end minus start.
 */
package com.artifex.mupdf.mini;

/**
 * The time spent reading one page of a magazine, in milliseconds.
 */
public class Timestamp {
    Long startTimestamp, endTimestamp, timeDifference;
    int pageNumber;
    String magazineName;

    public Long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(Long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setEndTimestamp(Long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setTimeDifference(Long timeDifference) {
        this.timeDifference = timeDifference;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }
}
