/*
 * A city whose id and title are filled from the JSON keys of the same names.
 */
package com.zalvivan.internetshop.entities;

import com.zalvivan.internetshop.utils.annotations.JsonField;

public class City {
    @JsonField(key = "id")
    public Integer id;
    @JsonField(key = "title")
    public String title;
}
