package com.quarivel.model;

import java.util.List;

/**
 * One page of a list the server sends.
 */
public class PageList<T> {

    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
