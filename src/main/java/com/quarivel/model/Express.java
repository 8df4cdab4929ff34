package com.quarivel.model;

/**
 * An express company as the server lists it.
 */
public class Express {

    private String id;

    private String name;

    private String logo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
