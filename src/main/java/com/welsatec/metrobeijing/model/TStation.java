/*
 * Maps each row of the TStation table to an object through ActiveAndroid's Model, which binds
 * every annotated public field to its named column; the getters only return those fields.
 */
package com.welsatec.metrobeijing.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "TStation")
public class TStation extends Model {

    @Column(name = "city")
    public String city;

    @Column(name = "line")
    public String line;

    @Column(name = "color")
    public String color;

    @Column(name = "name")
    public String name;

    /**
     * This value is stored as a String rather than a number, so callers must parse it themselves.
     */
    @Column(name = "bdlng")
    public String bdLng;

    @Column(name = "bdlat")
    public String bdLat;

    /**
     * The field name differs from its column "ext", and getExt follows the column's name.
     */
    @Column(name = "ext")
    public String extra;

    @Column(name = "setime")
    public String setTime;

    public String getBdlat() {
        return bdLat;
    }

    public String getBdlng() {
        return bdLng;
    }

    public String getCity() {
        return city;
    }

    public String getColor() {
        return color;
    }

    public String getExt() {
        return extra;
    }

    public String getLine() {
        return line;
    }

    public String getName() {
        return name;
    }

    public String getSetime() {
        return setTime;
    }
}
