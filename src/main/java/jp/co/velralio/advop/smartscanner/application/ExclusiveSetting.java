/*
 * Tracks the chosen scan attributes and disables the attributes that conflict with them. It uses a
 * static table, shared by all instances, from an attribute to the attributes it rules out. set
 * records a choice, and isEnabled checks an attribute against the table entries of every current
 * choice.
 */
package jp.co.velralio.advop.smartscanner.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

public class ExclusiveSetting {

    private static final HashMap<ScanRequestAttribute, ScanRequestAttribute[]> blackLists = new HashMap<ScanRequestAttribute, ScanRequestAttribute[]>();
    private List<ScanRequestAttribute> exclude = new LinkedList<ScanRequestAttribute>();

    /**
     * A new choice first drops any earlier choice of the same category, even when the new
     * attribute has no table entry. It is kept only if the table has an entry for it. So each
     * category has at most one choice in the list.
     */
    public void set(ScanRequestAttribute attribute) {
        List<ScanRequestAttribute> removeList = new ArrayList<ScanRequestAttribute>();
        for (ScanRequestAttribute list : exclude) {
            if (attribute.getCategory().equals(list.getCategory())) {
                removeList.add(list);
            }
        }
        exclude.removeAll(removeList);
        if (blackLists.containsKey(attribute)) {
            exclude.add(attribute);
        }
    }

    /**
     * Returns false if any current choice's table entry contains attribute. If A is chosen and
     * maps to B and C, then B is disabled until another attribute of A's category is set.
     */
    public boolean isEnabled(ScanRequestAttribute attribute) {
        // checkBlackLists
        for (ScanRequestAttribute key : exclude) {
            ScanRequestAttribute[] values = blackLists.get(key);
            if (values != null) {
                for (ScanRequestAttribute v : values) {
                    if (attribute.equals(v)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @SuppressWarnings("serial")
    private static class BlackListItem extends HashMap<ScanRequestAttribute, ScanRequestAttribute[]> {
    }
}
