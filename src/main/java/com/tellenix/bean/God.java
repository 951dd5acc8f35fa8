/*
 * Gives every bean Serializable and a toJson that builds a new Gson on each call, so subclasses
 * need no serialization code of their own.
 */
package com.tellenix.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Base of every bean. It declares no instance fields, because Gson rejects a subclass field that
 * repeats a superclass field name.
 */
public class God implements Serializable {

    /**
     * The Gson JSON of this bean; transient fields are left out.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
