/*
 * Keeps one pending message per user id in insertion order, so getRecent returns the newest user
 * added.
 */
package com.evroren.lib.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UnreadMessagesMap extends LinkedHashMap<String, String> {

    /**
     * Copies the entries into a list to reach the last one, and returns null when the map is
     * empty.
     */
    public synchronized Map.Entry<String, String> getRecent() {
        if (!isEmpty()) {
            List<Map.Entry<String, String>> entryList = new ArrayList<>(entrySet());

            try {
                return entryList.get(size() - 1);
            } catch (IndexOutOfBoundsException ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Ignores null ids and ids already present, so each user keeps their first message.
     */
    public void addNewMessageCrushIdList(String newMessageUserId, String newMessage) {
        if (newMessageUserId == null || containsKey(newMessageUserId))
            return;

        put(newMessageUserId, newMessage);
    }
}
