/*
 * Sorts a list of files in place by the option chosen in a menu. sortFiles switches on the
 * SortType code, which matches menu item ids, picks a comparator, sorts the caller's list and
 * returns that same list. The Type option instead sorts by name and regroups the list with
 * directories first. An unmatched code leaves the list unchanged.
 */
package cn.briroza.p7zip.utils;

import cn.briroza.p7zip.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortFileHelper {

    /**
     * The list passed in is changed and returned, so callers that hold it see the new order; a
     * null sortType throws before any sorting.
     */
    public static List<File> sortFiles(List<File> fileList, SortFileHelper.SortType sortType) {
        Comparator comparator = null;
        switch (sortType.getCode()) {
            case R.id.action_name:
                comparator = new Comparator() {

                    // Lower-casing with the default locale makes "b.txt" and "B.txt" compare equal
                    // and puts "apple" before "Banana".
                    public int compareByName(File f1, File f2) {

                        String name1 = f1.getName().toLowerCase();
                        String name2 = f2.getName().toLowerCase();

                        return name1.compareTo(name2);
                    }

                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareByName((File) object1, (File) object2);
                    }
                };
                break;
            // Reverse of the name order, still ignoring case.
            case R.id.action_desc_name:
                comparator = new Comparator() {

                    public int compareByNameDesc(File f1, File f2) {
                        String name1 = f1.getName().toLowerCase();
                        String name2 = f2.getName().toLowerCase();

                        return name2.compareTo(name1);
                    }

                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareByNameDesc((File) object1, (File) object2);
                    }
                };
                break;
            case R.id.action_size:
                comparator = new Comparator() {

                    // Largest first: for a 10-byte f1 and a 20-byte f2, diff is 10, so 1 is
                    // returned and f1 goes after f2. Returning only the sign of the long
                    // difference keeps large sizes from wrapping into an int.
                    public int compareBySize(File f1, File f2) {
                        long size1 = f1.length();
                        long size2 = f2.length();

                        long diff = size2 - size1;
                        if (diff > 0)
                            return 1;
                        else if (diff < 0)
                            return -1;
                        return 0;
                    }

                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareBySize((File) object1, (File) object2);
                    }
                };
                break;
            case R.id.action_data:
                comparator = new Comparator() {

                    // Oldest first: a larger lastModified on f1 gives a positive diff and places
                    // f1 later.
                    public int compareByDate(File f1, File f2) {
                        long diff = f1.lastModified() - f2.lastModified();
                        if (diff > 0)
                            return 1;
                        else if (diff < 0)
                            return -1;
                        return 0;
                    }

                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareByDate((File) object1, (File) object2);
                    }
                };
                break;
            case R.id.action_desc_data:
                comparator = new Comparator() {

                    // Newest first, mirroring compareByDate by subtracting date1 from date2.
                    public int compareByDateDesc(File f1, File f2) {
                        long date1 = f1.lastModified();
                        long date2 = f2.lastModified();
                        long diff = date2 - date1;
                        if (diff > 0)
                            return 1;
                        else if (diff < 0)
                            return -1;
                        return 0;
                    }

                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareByDateDesc((File) object1, (File) object2);
                    }
                };
                break;
            case R.id.action_type:

                // Sorting by name before the split keeps each group alphabetical, since the loop
                // below copies files in their sorted order.
                Collections.sort(fileList, new Comparator() {
                    public int compareByName(File f1, File f2) {
                        String name1 = f1.getName().toLowerCase();
                        String name2 = f2.getName().toLowerCase();
                        return name1.compareTo(name2);
                    }

                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareByName((File) object1, (File) object2);
                    }
                });

                List<File> dirList = new ArrayList<>();
                List<File> otherList = new ArrayList<>();
                for (File file : fileList) {
                    if (file.isDirectory()) {
                        dirList.add(file);
                    } else {
                        otherList.add(file);
                    }
                }
                // Refilling the same list keeps the in-place behaviour of the other cases: [b.txt,
                // A/, c/] becomes [A/, c/, b.txt].
                fileList.clear();
                fileList.addAll(dirList);
                fileList.addAll(otherList);
                return fileList;
            default:
                return fileList;
        }
        // Reached only by the five comparator cases; Type and the default case return earlier.
        Collections.sort(fileList, comparator);
        return fileList;
    }

    /**
     * Each constant pairs a menu item id, which sortFiles uses to choose the ordering, with a
     * display label.
     */
    public enum SortType {

        Name(R.id.action_name, "名字"),
        Name_Desc(R.id.action_desc_name, "名字倒序"),
        Date(R.id.action_data, "日期"),
        Date_Desc(R.id.action_desc_data, "日期倒序"),
        Size(R.id.action_size, "大小"),
        /**
         * Type carries the default label and puts directories ahead of files.
         */
        Type(R.id.action_type, "默认");

        int code;
        String name;

        SortType(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
