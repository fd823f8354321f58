package by.zenvelia.uaround.utils;

import by.zenvelia.uaround.entity.contacts.UAContact;

import java.util.Comparator;

/** Orders contacts by name, ignoring case; contacts without a name go last. */
public class IgnoreCaseComparator implements Comparator<UAContact> {
    @Override
    public int compare(UAContact a, UAContact b) {
        String n1 = a.getName(), n2 = b.getName();
        if (n1 == null || n2 == null) return n1 == null ? (n2 == null ? 0 : 1) : -1;
        return n1.compareToIgnoreCase(n2);
    }
}
