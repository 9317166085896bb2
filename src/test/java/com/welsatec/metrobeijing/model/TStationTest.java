/*
 * Robolectric tests of TStation persistence: rows saved through Model.save are read back with a
 * Select on line, checking that every column round-trips and that a second save updates instead of
 * inserting.
 */
package com.welsatec.metrobeijing.model;

import static org.junit.Assert.assertEquals;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TStationTest {

    /**
     * Fixes city, colour, extra and time, so that tests vary only line, name and coordinates;
     * save() assigns the id on first insert.
     */
    private static TStation save(String line, String name, String lng, String lat) {
        TStation station = new TStation();
        station.city = "北京";
        station.line = line;
        station.color = "#C23A30";
        station.name = name;
        station.bdLng = lng;
        station.bdLat = lat;
        station.extra = "{}";
        station.setTime = "05:10-23:30";
        station.save();
        return station;
    }

    private static List<TStation> line(String line) {
        // The line value is bound as a SQL parameter rather than spliced into the clause.
        return new Select().from(TStation.class).where("line = ?", line).execute();
    }

    @Test
    public void savedStationsAreReadBackByLine() {
        TStation first = save("1号线", "天安门东", "116.4076", "39.9083");
        TStation second = save("1号线", "王府井", "116.4173", "39.9087");
        // A station on another line, which the line filter must leave out.
        save("2号线", "前门", "116.3977", "39.9003");

        List<TStation> stations = line("1号线");

        assertEquals(2, stations.size());
        // The query has no ORDER BY; the test expects rows in insertion order.
        TStation read = stations.get(0);
        assertEquals(first.getId(), read.getId());
        assertEquals("北京", read.getCity());
        assertEquals("1号线", read.getLine());
        assertEquals("#C23A30", read.getColor());
        assertEquals("天安门东", read.getName());
        // Coordinates are stored and compared as strings, so their text must match exactly.
        assertEquals("116.4076", read.getBdlng());
        assertEquals("39.9083", read.getBdlat());
        assertEquals("{}", read.getExt());
        assertEquals("05:10-23:30", read.getSetime());
        assertEquals(second.getId(), stations.get(1).getId());
        assertEquals("王府井", stations.get(1).getName());
    }

    @Test
    public void savingAgainUpdatesTheRow() {
        TStation station = save("4号线", "西单", "116.3744", "39.9072");
        Long id = station.getId();
        station.name = "西单站";
        // The id is already set, so this second save updates the same row.
        station.save();

        List<TStation> stations = line("4号线");

        assertEquals(1, stations.size());
        assertEquals(id, stations.get(0).getId());
        assertEquals("西单站", stations.get(0).getName());
    }
}
