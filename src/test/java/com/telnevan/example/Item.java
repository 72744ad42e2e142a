/*
 * Holds one ITEM row with an id, a name and a price; the no-argument constructor and the setters
 * let Hibernate build and fill instances.
 */
package com.telnevan.example;

/**
 * A small mapped entity for the tests and the example; its mapping is Item.hbm.xml.
 */
public class Item {
    /**
     * Neither constructor sets this; the tests read it only after the DAO has saved the item.
     */
    private Long id;
    private String name;
    private long price;

    public Item() {
    }

    public Item(String name, long price) {
        this.name = name;
        this.price = price;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "Item{id=" + id + ", name=" + name + ", price=" + price + "}";
    }
}
