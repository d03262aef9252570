/*
 * Builds comparators that order file-list entries for display by name, modification date, size or
 * type. Every comparator first puts an up-entry ahead of everything else, then folders ahead of
 * files, and only then compares by its key. getOrderedComparator picks one by the sortby code and,
 * for a nonzero order, wraps it with reversed(). The date, size and type comparators are shared
 * static instances without state, while each name-sort request builds a fresh comparator that
 * lazily caches its own Collator.
 */
package com.tf.thinkdroid.manager.util;

import android.annotation.TargetApi;
import android.os.Build;

import com.tf.thinkdroid.common.util.StoragePaths2;
import com.tf.thinkdroid.manager.file.FileEntry;
import com.tf.thinkdroid.manager.file.UpEntry;

import java.text.Collator;
import java.util.Comparator;

/**
 * {@link FileEntry}를 각기 다른 방법으로 비교해주는 class 
 * 
 */
public final class FileComparators {
    
    /**
     * Shorthand for the ascending form: order 0 makes getOrderedComparator return the comparator
     * unreversed.
     */
    public static Comparator<FileEntry> getComparator(int sortby) {
        return getOrderedComparator(sortby, 0);
    }
    /**
     * sortby로 지정된 방법에 따라 적절한 comparator를 리턴한다.<br>
     * 0: 파일 이름, 1: 수정한 날짜, 2: 파일 크기, 3: 파일 타입
     * 
     * @param sortby sorting method
     * @param order 0이면 오름차순, 그 외에는 역순
     * @throws RuntimeException sortby가 그 어떤 값에도 매치되지 않을 경우 발생한다.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Comparator<FileEntry> getOrderedComparator(int sortby, int order) {
        
        // Comparator.reversed() is a Java 8 default method, available on Android from API level
        // 24, which is why the method carries that target. Reversing negates every result, so in
        // descending order the up-entry and folders end up after the files rather than before
        // them.
        switch (sortby) {
            case 3:
                return order==0? BY_TYPE : BY_TYPE.reversed();
            case 2:
                return order==0? BY_SIZE : BY_SIZE.reversed();
            case 1:
                return order==0? BY_DATE : BY_DATE.reversed();
            case 0:
                // Name order uses a locale-aware Collator rather than String.compareTo, so names
                // are ranked by the default locale's rules; folders are compared only among
                // folders and files only among files.
                return order==0? new Comparator<FileEntry>() {
                    // Null until the first pair of same-kind entries is compared, then reused for
                    // every later pair sorted by this comparator instance.
                    private Collator collator;
                    @Override
                    public final int compare(FileEntry o1, FileEntry o2) {
                        if (o1 instanceof UpEntry) {
                            return -1;
                        } else if (o2 instanceof UpEntry) {
                            return 1;
                        } else {
                            boolean dir1 = o1.entry.isDirectory();
                            boolean dir2 = o2.entry.isDirectory();

                            if (dir1 == dir2) {
                                if (collator == null) {
                                    collator = Collator.getInstance(); // load이 필요한지 모르겠지만 일단, caching은 여기서.
                                }//if
                                String name1 = o1.entry.getName();
                                String name2 = o2.entry.getName();

                                return collator.compare(name1, name2);
                            } else if (dir1) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    };
                }:
                new Comparator<FileEntry>() {
                    // The descending comparator is a separate instance with the same logic;
                    // reversed() flips its results as a whole.
                    private Collator collator;
                    @Override
                    public final int compare(FileEntry o1, FileEntry o2) {
                        if (o1 instanceof UpEntry) {
                            return -1;
                        } else if (o2 instanceof UpEntry) {
                            return 1;
                        } else {
                            boolean dir1 = o1.entry.isDirectory();
                            boolean dir2 = o2.entry.isDirectory();

                            if (dir1 == dir2) {
                                if (collator == null) {
                                    collator = Collator.getInstance(); // load이 필요한지 모르겠지만 일단, caching은 여기서.
                                }//if
                                String name1 = o1.entry.getName();
                                String name2 = o2.entry.getName();

                                return collator.compare(name1, name2);
                            } else if (dir1) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    };
                }.reversed();
            // Any sortby outside 0 to 3 ends here with an IllegalArgumentException carrying the
            // value.
            default:
                throw new IllegalArgumentException("unknown sortby : " +sortby);
        }
    }

    /**
     * Folders are sorted by lower-cased name, and files by lower-cased extension with ties broken
     * by lower-cased name. For example, b.doc comes before a.pdf because doc sorts before pdf,
     * while a.doc comes before b.doc because their extensions match.
     */
    private static final Comparator<FileEntry> BY_TYPE = new Comparator<FileEntry>() {
        @Override
        public final int compare(FileEntry o1, FileEntry o2) {
            if (o1 instanceof UpEntry) {
                return -1;
            } else if (o2 instanceof UpEntry) {
                return 1;
            } else {
                boolean dir1 = o1.entry.isDirectory();
                boolean dir2 = o2.entry.isDirectory();

                if (dir1 && dir2) {
                    return o1.entry.getName().toLowerCase().compareTo(o2.entry.getName().toLowerCase());
                } else if (!dir1 && !dir2) {
                    int r = StoragePaths2.getExtension(o1.entry.getName()).toLowerCase()
                            .compareTo(StoragePaths2.getExtension(o2.entry.getName()).toLowerCase());
                    if (r == 0)
                    {
                    	// 문서의 확장자가 같으면 파일이름으로 비교하자.
                    	return o1.entry.getName().toLowerCase().
                    			compareTo(o2.entry.getName().toLowerCase());
                    }
                    return r;
                } else if (dir1) {
                    return -1;
                } else {
                    return 1;
                }
            }
        };
    };
    
    /**
     * Folders still sort by lower-cased name; files compare by getLength, smaller first, and equal
     * sizes return 0, leaving their relative order to the sort routine.
     */
    private static final Comparator<FileEntry> BY_SIZE = new Comparator<FileEntry>() {
        @Override
        public final int compare(FileEntry o1, FileEntry o2) {
            if (o1 instanceof UpEntry) {
                return -1;
            } else if (o2 instanceof UpEntry) {
                return 1;
            } else {
                boolean dir1 = o1.entry.isDirectory();
                boolean dir2 = o2.entry.isDirectory();

                if (dir1 && dir2) {
                    return o1.entry.getName().toLowerCase().compareTo(o2.entry.getName().toLowerCase());
                } else if (!dir1 && !dir2) {
                    // Lengths are compared explicitly rather than subtracted, so a difference too
                    // large for an int cannot flip the sign.
                    long size1 = o1.entry.getLength();
                    long size2 = o2.entry.getLength();
                    if (size1 == size2) {
                        return 0;
                    } else if (size1 < size2) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else if (dir1) {
                    return -1;
                } else {
                    return 1;
                }
            }
        };
    };

    /**
     * Unlike the size and type comparators, folders are also ordered by modification time here
     * rather than by name; older entries come first, so the reversed form lists the newest first.
     */
    private static final Comparator<FileEntry> BY_DATE = new Comparator<FileEntry>() {
        @Override
        public final int compare(FileEntry o1, FileEntry o2) {
            if (o1 instanceof UpEntry) {
                return -1;
            } else if (o2 instanceof UpEntry) {
                return 1;
            } else {
                boolean dir1 = o1.entry.isDirectory();
                boolean dir2 = o2.entry.isDirectory();

                if (dir1 == dir2) {
                    long date1 = o1.entry.getLastModified();
                    long date2 = o2.entry.getLastModified();

                    if (date1 == date2) {
                        return 0;
                    } else if (date1 < date2) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else if (dir1) {
                    return -1;
                } else {
                    return 1;
                }
            }
        };
    };

};
/* vim: set expandtab ts=4 sw=4 sts=4 tw=100: */
