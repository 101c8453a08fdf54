package com.prinero.auvilink.bean;

/**
 * Base of the beans kept in the local database: the row id the database assigns.
 */
public class EntityBase {
    private int id;
}
