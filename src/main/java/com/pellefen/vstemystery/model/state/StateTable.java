/*
 * Keeps game state as a Hashtable from StateKey to a Boolean, Integer or String value, and uses
 * static property-name lists to decide how each value is typed when read from JSON and how it is
 * compared. A table of changes is merged in with applyEffects, which handles the give, take and
 * set properties specially and posts visibility events on the EventBus. A table of conditions is
 * tested with matches, which reads the current values from this table. The EventBus can also set
 * values through onResult. fromJson and toJson convert to and from a JSON array of
 * objectID/property/value objects.
 */
package com.pellefen.vstemystery.model.state;

import com.pellefen.vstemystery.cache.CacheListener;
import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateTable implements CacheListener {

    /** String representations of properties */
    private static final ArrayList<String> randomChanceProperties = new ArrayList<String>();
    private static final ArrayList<String> timeProperties = new ArrayList<String>();
    private static final ArrayList<String> booleanProperties = new ArrayList<String>();
    private static final ArrayList<String> countProperties = new ArrayList<String>();
    private static final ArrayList<String> comparisonProperties = new ArrayList<String>();

    static {
        // Membership in these lists drives both the parsing in fromJson and the comparison branch
        // in matches; a property name found in no list is stored and compared as a String.
        randomChanceProperties.add("randomChance");

        timeProperties.add("visitedWithin");
        timeProperties.add("viewedWithin");
        timeProperties.add("attemptedViewedWithin");
        timeProperties.add("takenWithin");

        booleanProperties.add("visited");
        booleanProperties.add("viewed");
        booleanProperties.add("attemptedViewed");
        booleanProperties.add("taken");
        booleanProperties.add("answeredCorrectly");
        booleanProperties.add("exceededTries");
        booleanProperties.add("visible");
        booleanProperties.add("accessible");
        booleanProperties.add("endGameTriggered");

        countProperties.add("visitedCount");
        countProperties.add("viewedCount");
        countProperties.add("attemptedViewedCount");
        countProperties.add("takenCount");
        countProperties.add("hasAtLeast");
        countProperties.add("hasAtMost");
        countProperties.add("give");
        countProperties.add("take");
        countProperties.add("set");
        countProperties.add("hasExactly");
        countProperties.add("chosenRole");

        // These three names are also in countProperties, but matches tests comparisonProperties
        // first, so they read the objectID -3 entry instead of their own key.
        comparisonProperties.add("hasExactly");
        comparisonProperties.add("hasAtLeast");
        comparisonProperties.add("hasAtMost");
    }

    /**
     * Backing store; Hashtable rejects null keys and values, so setValue with a null value throws
     * NullPointerException.
     */
    private Hashtable<StateKey, Object> table;

    public StateTable() {

        setTable(new Hashtable<StateKey, Object>());

    }

    @Override
    public void onResult(Event event) {

        // Only this event name acts; its userInfo must carry value, an Integer objectID and a
        // String property, or the cast or unboxing throws.
        if (event.getName().equals("setValueInStateTable")) {
            setValue(event.getUserInfo().get("value"), (Integer)event.getUserInfo().get("objectID"), (String)event.getUserInfo().get("property"));
        }
    }

    public void setValue(Object value, int objectID, String property) {

        setValue(value, StateKey.of(objectID, property));

    }

    public void incrementCount(int objectID, String property) {

        // Scans every key rather than doing a lookup; a missing entry leaves count at 0, so the
        // first call stores 1, and a stored value that is not an Integer makes the cast throw.
        int count = 0;
        Enumeration<StateKey> e = getTable().keys();
        while (e.hasMoreElements()) {
            StateKey key = e.nextElement();
            if (key.propertyName.equals(property) && key.objectId == objectID) {
                count = (Integer) getValue(key);
            }

        }
        count++;

        setValue(count, objectID, property);
    }

    /**
     * Merges each entry of changes into this table: give, take and set adjust the entry at
     * objectID -3 whose property is the change key's objectId as text, and every other property
     * overwrites the same key.
     */
    public void applyEffects(StateTable changes) {

        Enumeration<StateKey> e = changes.getTable().keys();
        while (e.hasMoreElements()) {
            StateKey key = e.nextElement();

            // Check for special-case properties
            if (key.propertyName.equals("give")) {
                // A missing balance counts as 0; a balance of 5 with give 3 stores 8.
                int oldValue = (getValue(-3, String.valueOf(key.objectId)) != null) ? (Integer) getValue(-3, String.valueOf(key.objectId)) : 0;
                setValue(oldValue + (Integer) changes.getValue(key), -3, String.valueOf(key.objectId));
            } else if (key.propertyName.equals("take")) {
                int oldValue = (getValue(-3, String.valueOf(key.objectId)) != null) ? (Integer) getValue(-3, String.valueOf(key.objectId)) : 0;
                int take = (Integer) changes.getValue(key);
                // Take clamps at zero, so a balance of 2 with take 5 stores 0 rather than -3.
                if (oldValue - take >= 0) {
                    setValue(oldValue - take, -3, String.valueOf(key.objectId));
                } else {
                    setValue(0, -3, String.valueOf(key.objectId));
                }
            } else if (key.propertyName.equals("set")) {
                setValue(changes.getValue(key), -3, String.valueOf(key.objectId));
            } else {
                setValue(changes.getValue(key), key);
            }

            // Check for special-case side-effects
            if (key.propertyName.equals("visible")) {
                // Visibility changes are announced after the value is stored, with the object id
                // under the visible key; the change value must be a Boolean.
                Hashtable<String, Object> params = new Hashtable<String, Object>();
                params.put("visible", key.objectId);
                if ((Boolean) changes.getValue(key)) {
                    EventBus.getInstance().post(new Event("turnPointVisible", null, params));
                } else {
                    EventBus.getInstance().post(new Event("turnPointInvisible", null, params));
                }
            }

        }

    }

    public Object getValue(int objectId, String property) {

        return getValue(StateKey.of(objectId, property));

    }

    public void setValue(Object value, StateKey key) {

        getTable().put(key, value);

    }

    public Object getValue(StateKey key) {

        return getTable().get(key);

    }

    /**
     * Checks whether this table satisfies the conditions of another StateTable
     *
     * @param table the table holding the conditions
     * @return true if they match
     */
    public boolean matches(StateTable table) {

        // Every key of the condition table must pass, and the first failing key returns false at
        // once; an empty condition table matches.
        boolean stateMatches = true;

        Enumeration<StateKey> e = table.getTable().keys();
        while (e.hasMoreElements()) {
            StateKey key = e.nextElement();

            Object value = null;
            // The current value comes from this table, from the objectID -3 entry named by the
            // condition's objectId for comparison properties and from the same key otherwise; a
            // stored value of another type makes the cast throw ClassCastException.
            if (comparisonProperties.contains(key.propertyName))
                value = (Integer) getValue(-3, String.valueOf(key.objectId));
            else if (booleanProperties.contains(key.propertyName))
                value = (Boolean) getValue(key);
            else if (countProperties.contains(key.propertyName))
                value = (Integer) getValue(key);
            else
                value = (String) getValue(key);


            if (randomChanceProperties.contains(key.propertyName)) {
                // nextInt(100) yields 0..99 and fails at or above the chance: a chance of 30 passes
                // 30 times in 100.
                int randomNumber = new Random().nextInt(100);
                // The chance is read as text, which matches fromJson, since randomChance is in
                // neither the boolean nor the count list and is therefore stored as a String.
                int successChance = Integer.valueOf((String) table.getValue(key.objectId, key.propertyName));
                if (randomNumber >= successChance) {
                    return false;
                }
                // Comparing the "taken within" value with taken_at value
            } else if (timeProperties.contains(key.propertyName)) {
                // A time condition fails when this table holds no timestamp for it.
                if (value == null)
                    return false;

                // Stored timestamps must use this pattern in the device's default locale and time
                // zone; a parse failure fails the condition.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


                // "1:30" gives (1*60+30)*60 = 5400 seconds back from now. Text without ':' throws
                // StringIndexOutOfBoundsException.
                String time = (String) table.getValue(key);
                int split = time.indexOf(':');
                int hour = Integer.parseInt(time.substring(0, split));
                int min = Integer.parseInt(time.substring(split + 1));
                int seconds = ((hour * 60) + min) * 60;
                Date date = new Date();
                // The cutoff is now minus the window; 1000 * seconds is int arithmetic, which
                // wraps once seconds passes 2,147,483 (about 596 hours).
                date.setTime(date.getTime() - (1000 * seconds));
                try {
                    // Compare times
                    Date takenAt = dateFormat.parse((String) value);
                    // Passes when the timestamp is at or after the cutoff, that is, inside the
                    // window.
                    if (date.before(takenAt) || date.equals(takenAt)) {
                        continue;
                    } else {
                        return false;
                    }
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    return false;
                }
            } else if (comparisonProperties.contains(key.propertyName)) {
                if (key.propertyName.equals("hasExactly")) {
                    if (value == null)
                        return false;

                    if (!((Integer) table.getValue(key)).equals((Integer) value)) {
                        return false;
                    }
                } else if (key.propertyName.equals("hasAtLeast")) {
                    if (value == null)
                        return false;

                    if ((Integer) value < (Integer) table.getValue(key)) {
                        return false;
                    }
                } else if (key.propertyName.equals("hasAtMost")) {
                    // hasAtMost treats a missing balance as 0, so it passes for any non-negative
                    // limit, while hasExactly and hasAtLeast fail when the balance is missing.
                    if (value == null)
                        value = 0;

                    if ((Integer) value > (Integer) table.getValue(key))
                        return false;
                }
            } else if (booleanProperties.contains(key.propertyName)) {
                // Compares Boolean references, which agree for autoboxed values because boxing
                // reuses Boolean.TRUE and Boolean.FALSE; a missing value in this table fails.
                if ((Boolean) table.getValue(key) == (Boolean) value)
                    continue;
                else
                    return false;
            } else if (countProperties.contains(key.propertyName)) {
                // Integer equality by value; a missing value in this table fails.
                if (((Integer) table.getValue(key)).equals((Integer) value))
                    continue;
                else
                    return false;
            } else {
                // Every other property compares as Strings; a missing value in this table fails.
                if (((String) table.getValue(key)).equals((String) value))
                    continue;
                else
                    return false;
            }

        }

        return stateMatches;

    }

    /**
     * Each element needs objectID, property and value; objectID -3 entries are read as ints, and
     * otherwise the property's list picks Boolean, Integer or String. A malformed element stops
     * parsing at that point and the entries read so far are returned.
     */
    public static StateTable fromJson(JSONArray array) {

        StateTable table = new StateTable();

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                if (entry.getInt("objectID") == -3) {
                    table.setValue(entry.getInt("value"), entry.getInt("objectID"), entry.getString("property"));
                } else {
                    if (booleanProperties.contains(entry.getString("property"))) {
                        table.setValue(entry.getBoolean("value"), entry.getInt("objectID"), entry.getString("property"));
                    } else if (countProperties.contains(entry.getString("property"))) {
                        table.setValue(entry.getInt("value"), entry.getInt("objectID"), entry.getString("property"));
                    } else {
                        table.setValue(entry.getString("value"), entry.getInt("objectID"), entry.getString("property"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return table;

    }

    public void setTable(Hashtable<StateKey, Object> table) {
        this.table = table;
    }

    public Hashtable<StateKey, Object> getTable() {
        return table;
    }

    /**
     * Writes one objectID/property/value object per entry, in Hashtable iteration order, which is
     * unspecified; fromJson reads this shape back. An entry whose put fails is still appended,
     * possibly only partly filled.
     */
    public JSONArray toJson() {

        Enumeration<StateKey> e = getTable().keys();
        JSONArray array = new JSONArray();
        while (e.hasMoreElements()) {
            JSONObject entry = new JSONObject();
            StateKey key = e.nextElement();
            try {
                entry.put("objectID", key.objectId);
                entry.put("property", key.propertyName);
                Object value = getValue(key);
                // objectID -3 values are cast to Integer, matching the ints that fromJson and the
                // give and take branches store there.
                if (key.objectId == -3) {
                    entry.put("value", (Integer) getValue(key));
                } else {
                    if (value.getClass() == Boolean.class) {
                        entry.put("value", (Boolean) getValue(key));
                    } else if (value.getClass() == Integer.class) {
                        entry.put("value", (Integer) getValue(key));
                    } else if (value.getClass() == String.class) {
                        entry.put("value", (String) getValue(key));
                    } else {
                        // Any other value type is written as its String.valueOf text.
                        entry.put("value", String.valueOf(getValue(key)));
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            array.put(entry);

        }

        return array;

    }

}
