package com.telnevan.example;

import com.telnevan.impl.Hibernate3CRUDImpl;

/**
 * The DAO of {@link Item}, joined to the library as a caller joins it: a subclass naming the entity type.
 */
public class ItemDao extends Hibernate3CRUDImpl<Item> {
}
