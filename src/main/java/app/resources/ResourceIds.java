/*
 * Holds fixed tables of int ids as public static final arrays, each followed by int constants that
 * name positions inside it, with no methods declared. Each array name is built from its first
 * element and its length, and every array lists its ids in ascending order. Each INDEX constant
 * holds the position in its own name, so ATTRS_X_INDEX_k equals k and refers only to array
 * ATTRS_X. The same id can sit at different positions in different arrays, so a constant from one
 * table gives a different id in another. Being final fixes only each field's reference: the
 * elements stay writable, and every reader sees the same instance.
 */
package app.resources;

/**
 * Attribute id arrays and the indices of attributes within each array.
 */
public final class ResourceIds {
    /**
     * Twenty-nine ids starting with 2130968626. Positions 4, 5, 6, 8, 11, 16, 18, 19, 21, 23 and
     * 24 have no named constant. Inserting or removing an id shifts every later position, and the
     * constants below would then refer to different ids.
     */
    public static final int[] ATTRS_2130968626_29 = new int[]{2130968626, 2130968627, 2130968628, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782,
            2130968783, 2130968800, 2130968808, 2130968809, 2130968829, 2130968873, 2130968878, 2130968883,
            2130968884, 2130968886, 2130968898, 2130968910, 2130969002, 2130969014, 2130969035, 2130969039,
            2130969040, 2130969100, 2130969103, 2130969173, 2130969183};
    /**
     * Counted from 0, INDEX_26 selects 2130969103 and INDEX_28 selects the last id, 2130969183.
     */
    public static final int ATTRS_2130968626_29_INDEX_0 = 0;
    public static final int ATTRS_2130968626_29_INDEX_1 = 1;
    public static final int ATTRS_2130968626_29_INDEX_2 = 2;
    public static final int ATTRS_2130968626_29_INDEX_3 = 3;
    public static final int ATTRS_2130968626_29_INDEX_7 = 7;
    public static final int ATTRS_2130968626_29_INDEX_9 = 9;
    public static final int ATTRS_2130968626_29_INDEX_10 = 10;
    public static final int ATTRS_2130968626_29_INDEX_12 = 12;
    public static final int ATTRS_2130968626_29_INDEX_13 = 13;
    public static final int ATTRS_2130968626_29_INDEX_14 = 14;
    public static final int ATTRS_2130968626_29_INDEX_15 = 15;
    public static final int ATTRS_2130968626_29_INDEX_17 = 17;
    public static final int ATTRS_2130968626_29_INDEX_20 = 20;
    public static final int ATTRS_2130968626_29_INDEX_22 = 22;
    public static final int ATTRS_2130968626_29_INDEX_25 = 25;
    public static final int ATTRS_2130968626_29_INDEX_26 = 26;
    public static final int ATTRS_2130968626_29_INDEX_27 = 27;
    public static final int ATTRS_2130968626_29_INDEX_28 = 28;
    /**
     * One element, so 0 is its only valid position. ATTRS_16842931_4 starts with the same id,
     * which is why every name also carries the length.
     */
    public static final int[] ATTRS_16842931_1 = new int[]{16842931};
    public static final int ATTRS_16842931_1_INDEX_0 = 0;
    public static final int[] ATTRS_16843071_1 = new int[]{16843071};
    public static final int ATTRS_16843071_1_INDEX_0 = 0;
    /**
     * Zero-length and without constants: its length is 0 and any element read throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] ATTRS_EMPTY = new int[0];
    /**
     * Shares ids with ATTRS_2130968626_29 at other positions: 2130968873 is at 3 here but at 13
     * there, 2130969103 at 4 versus 26, and 2130969183 at 5 versus 28. Only 2130968626 and
     * 2130968627 keep positions 0 and 1 in both, and position 1 has no constant here.
     */
    public static final int[] ATTRS_2130968626_6 = new int[]{2130968626, 2130968627, 2130968755, 2130968873, 2130969103, 2130969183};
    public static final int ATTRS_2130968626_6_INDEX_0 = 0;
    public static final int ATTRS_2130968626_6_INDEX_2 = 2;
    public static final int ATTRS_2130968626_6_INDEX_3 = 3;
    public static final int ATTRS_2130968626_6_INDEX_4 = 4;
    public static final int ATTRS_2130968626_6_INDEX_5 = 5;
    /**
     * Declares no INDEX constants, so nothing in this class names a position in it. Several later
     * arrays are the same way.
     */
    public static final int[] ATTRS_2130968835_2 = new int[]{2130968835, 2130968900};
    /**
     * All eight positions are named. Its first id, 16842994, is also at position 1 of
     * ATTRS_16842960_3, so the two tables overlap in one id at different places.
     */
    public static final int[] ATTRS_16842994_8 = new int[]{16842994, 2130968662, 2130968663, 2130968991, 2130968992, 2130969011, 2130969074, 2130969075};
    public static final int ATTRS_16842994_8_INDEX_0 = 0;
    public static final int ATTRS_16842994_8_INDEX_1 = 1;
    public static final int ATTRS_16842994_8_INDEX_2 = 2;
    public static final int ATTRS_16842994_8_INDEX_3 = 3;
    public static final int ATTRS_16842994_8_INDEX_4 = 4;
    public static final int ATTRS_16842994_8_INDEX_5 = 5;
    public static final int ATTRS_16842994_8_INDEX_6 = 6;
    public static final int ATTRS_16842994_8_INDEX_7 = 7;
    /**
     * Holds the same six ids in the same order as ATTRS_16843036_6_SECOND. Each initializer
     * creates its own array, so the two are distinct objects and an == comparison between them is
     * false.
     */
    public static final int[] ATTRS_16843036_6 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161, at position 1 here, is at position 0 of both ATTRS_16843161_4 and
     * ATTRS_16843161_1.
     */
    public static final int[] ATTRS_16842960_2 = new int[]{16842960, 16843161};
    public static final int[] ATTRS_16843161_4 = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * Only positions 1 to 3 are named; position 0, holding 16843033, has no constant.
     */
    public static final int[] ATTRS_16843033_4 = new int[]{16843033, 2130969086, 2130969171, 2130969172};
    public static final int ATTRS_16843033_4_INDEX_1 = 1;
    public static final int ATTRS_16843033_4_INDEX_2 = 2;
    public static final int ATTRS_16843033_4_INDEX_3 = 3;
    public static final int[] ATTRS_16843074_4 = new int[]{16843074, 2130969168, 2130969169, 2130969170};
    public static final int ATTRS_16843074_4_INDEX_0 = 0;
    public static final int ATTRS_16843074_4_INDEX_1 = 1;
    public static final int ATTRS_16843074_4_INDEX_2 = 2;
    public static final int ATTRS_16843074_4_INDEX_3 = 3;
    /**
     * Every position from 0 to 6 is named. ATTRS_16842804_21 begins with the same id, but its
     * position 0 has no constant.
     */
    public static final int[] ATTRS_16842804_7 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int ATTRS_16842804_7_INDEX_0 = 0;
    public static final int ATTRS_16842804_7_INDEX_1 = 1;
    public static final int ATTRS_16842804_7_INDEX_2 = 2;
    public static final int ATTRS_16842804_7_INDEX_3 = 3;
    public static final int ATTRS_16842804_7_INDEX_4 = 4;
    public static final int ATTRS_16842804_7_INDEX_5 = 5;
    public static final int ATTRS_16842804_7_INDEX_6 = 6;
    /**
     * Positions 0, 15, 16, 19 and 20 have no constant. The ids at 15, 16, 19 and 20 (2130968859,
     * 2130968867, 2130969135 and 2130969161) reappear at positions 12 to 15 of ATTRS_16842901_16,
     * where each is named.
     */
    public static final int[] ATTRS_16842804_21 = new int[]{16842804, 2130968621, 2130968622, 2130968623, 2130968624, 2130968625, 2130968814, 2130968815,
            2130968816, 2130968817, 2130968819, 2130968820, 2130968821, 2130968822, 2130968856, 2130968859,
            2130968867, 2130968918, 2130968985, 2130969135, 2130969161};
    public static final int ATTRS_16842804_21_INDEX_1 = 1;
    public static final int ATTRS_16842804_21_INDEX_2 = 2;
    public static final int ATTRS_16842804_21_INDEX_3 = 3;
    public static final int ATTRS_16842804_21_INDEX_4 = 4;
    public static final int ATTRS_16842804_21_INDEX_5 = 5;
    public static final int ATTRS_16842804_21_INDEX_6 = 6;
    public static final int ATTRS_16842804_21_INDEX_7 = 7;
    public static final int ATTRS_16842804_21_INDEX_8 = 8;
    public static final int ATTRS_16842804_21_INDEX_9 = 9;
    public static final int ATTRS_16842804_21_INDEX_10 = 10;
    public static final int ATTRS_16842804_21_INDEX_11 = 11;
    public static final int ATTRS_16842804_21_INDEX_12 = 12;
    public static final int ATTRS_16842804_21_INDEX_13 = 13;
    public static final int ATTRS_16842804_21_INDEX_14 = 14;
    public static final int ATTRS_16842804_21_INDEX_17 = 17;
    public static final int ATTRS_16842804_21_INDEX_18 = 18;
    /**
     * The largest table: 125 ids written as fifteen source lines of 8 plus one of 5. Only 14
     * positions are named: 0, 1, 84, and the final eleven from 114 to 124.
     */
    public static final int[] ATTRS_16842839_125 = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
            2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968620, 2130968641, 2130968655,
            2130968656, 2130968657, 2130968658, 2130968659, 2130968665, 2130968666, 2130968723, 2130968728,
            2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768,
            2130968769, 2130968772, 2130968791, 2130968805, 2130968806, 2130968807, 2130968810, 2130968812,
            2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968883, 2130968897, 2130968987,
            2130968988, 2130968989, 2130968990, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997,
            2130968998, 2130968999, 2130969000, 2130969001, 2130969023, 2130969024, 2130969025, 2130969034,
            2130969036, 2130969043, 2130969044, 2130969045, 2130969046, 2130969059, 2130969065, 2130969066,
            2130969067, 2130969083, 2130969084, 2130969107, 2130969146, 2130969147, 2130969148, 2130969149,
            2130969151, 2130969152, 2130969153, 2130969154, 2130969157, 2130969158, 2130969186, 2130969187,
            2130969188, 2130969189, 2130969200, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206,
            2130969207, 2130969208, 2130969209, 2130969210, 2130969211};
    public static final int ATTRS_16842839_125_INDEX_0 = 0;
    public static final int ATTRS_16842839_125_INDEX_1 = 1;
    /**
     * Counted from 0, position 84 holds 2130969023, which comes after 2130969001 at 83.
     */
    public static final int ATTRS_16842839_125_INDEX_84 = 84;
    /**
     * Position 114 holds 2130969200, and 2130969202 through 2130969211 fill 115 to 124. The id
     * 2130969201 does not occur in this array.
     */
    public static final int ATTRS_16842839_125_INDEX_114 = 114;
    public static final int ATTRS_16842839_125_INDEX_115 = 115;
    public static final int ATTRS_16842839_125_INDEX_116 = 116;
    public static final int ATTRS_16842839_125_INDEX_117 = 117;
    public static final int ATTRS_16842839_125_INDEX_118 = 118;
    public static final int ATTRS_16842839_125_INDEX_119 = 119;
    public static final int ATTRS_16842839_125_INDEX_120 = 120;
    public static final int ATTRS_16842839_125_INDEX_121 = 121;
    public static final int ATTRS_16842839_125_INDEX_122 = 122;
    public static final int ATTRS_16842839_125_INDEX_123 = 123;
    public static final int ATTRS_16842839_125_INDEX_124 = 124;
    public static final int[] ATTRS_2130968615_1 = new int[]{2130968615};
    public static final int ATTRS_2130968615_1_INDEX_0 = 0;
    /**
     * Has no constants. Its first id, 16843173, also starts ATTRS_16843173_2, whose second id
     * differs.
     */
    public static final int[] ATTRS_16843173_3 = new int[]{16843173, 16843551, 2130968616};
    public static final int[] ATTRS_16843015_4 = new int[]{16843015, 2130968660, 2130968667, 2130968668};
    public static final int ATTRS_16843015_4_INDEX_0 = 0;
    public static final int ATTRS_16843015_4_INDEX_1 = 1;
    public static final int ATTRS_16843015_4_INDEX_2 = 2;
    public static final int ATTRS_16843015_4_INDEX_3 = 3;
    public static final int[] ATTRS_2130968618_8 = new int[]{2130968618, 2130968619, 2130968631, 2130968760, 2130968818, 2130968870, 2130969082, 2130969164};
    public static final int[] ATTRS_2130968860_6 = new int[]{2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865};
    /**
     * Ten ids with no constants. 2130968867 sits at position 7 here, at 16 in ATTRS_16842804_21
     * and at 13 in ATTRS_16842901_16.
     */
    public static final int[] ATTRS_16844082_10 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968858, 2130968866, 2130968867, 2130968868,
            2130969195};
    public static final int[] ATTRS_16843165_12 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static final int[] ATTRS_16843173_2 = new int[]{16843173, 16844052};
    /**
     * All nine positions are named. 2130968809 at position 5 is also at position 11 of
     * ATTRS_2130968626_29, where it has no constant.
     */
    public static final int[] ATTRS_16842927_9 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968809, 2130968811, 2130969009, 2130969071};
    public static final int ATTRS_16842927_9_INDEX_0 = 0;
    public static final int ATTRS_16842927_9_INDEX_1 = 1;
    public static final int ATTRS_16842927_9_INDEX_2 = 2;
    public static final int ATTRS_16842927_9_INDEX_3 = 3;
    public static final int ATTRS_16842927_9_INDEX_4 = 4;
    public static final int ATTRS_16842927_9_INDEX_5 = 5;
    public static final int ATTRS_16842927_9_INDEX_6 = 6;
    public static final int ATTRS_16842927_9_INDEX_7 = 7;
    public static final int ATTRS_16842927_9_INDEX_8 = 8;
    /**
     * Only positions 0 and 3 are named; 16842996 and 16842997 at 1 and 2 have none.
     */
    public static final int[] ATTRS_16842931_4 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int ATTRS_16842931_4_INDEX_0 = 0;
    public static final int ATTRS_16842931_4_INDEX_3 = 3;
    public static final int[] ATTRS_16843436_2 = new int[]{16843436, 16843437};
    public static final int ATTRS_16843436_2_INDEX_0 = 0;
    public static final int ATTRS_16843436_2_INDEX_1 = 1;
    /**
     * All six positions are named. Five of these ids also occur in ATTRS_16842754_23, each at a
     * later position; for example 16843156 is at 2 here and at 4 there. The id at 5, 16843232,
     * does not occur there.
     */
    public static final int[] ATTRS_16842766_6 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int ATTRS_16842766_6_INDEX_0 = 0;
    public static final int ATTRS_16842766_6_INDEX_1 = 1;
    public static final int ATTRS_16842766_6_INDEX_2 = 2;
    public static final int ATTRS_16842766_6_INDEX_3 = 3;
    public static final int ATTRS_16842766_6_INDEX_4 = 4;
    public static final int ATTRS_16842766_6_INDEX_5 = 5;
    /**
     * Every position from 0 to 22 is named. Positions 0 to 12 hold the lower ids up to 16843375,
     * and positions 13 to 22 hold those from 2130968589 upward.
     */
    public static final int[] ATTRS_16842754_23 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968608, 2130968617, 2130968777,
            2130968892, 2130968893, 2130969017, 2130969070, 2130969190};
    public static final int ATTRS_16842754_23_INDEX_0 = 0;
    public static final int ATTRS_16842754_23_INDEX_1 = 1;
    public static final int ATTRS_16842754_23_INDEX_2 = 2;
    public static final int ATTRS_16842754_23_INDEX_3 = 3;
    public static final int ATTRS_16842754_23_INDEX_4 = 4;
    public static final int ATTRS_16842754_23_INDEX_5 = 5;
    public static final int ATTRS_16842754_23_INDEX_6 = 6;
    public static final int ATTRS_16842754_23_INDEX_7 = 7;
    public static final int ATTRS_16842754_23_INDEX_8 = 8;
    public static final int ATTRS_16842754_23_INDEX_9 = 9;
    public static final int ATTRS_16842754_23_INDEX_10 = 10;
    public static final int ATTRS_16842754_23_INDEX_11 = 11;
    public static final int ATTRS_16842754_23_INDEX_12 = 12;
    public static final int ATTRS_16842754_23_INDEX_13 = 13;
    public static final int ATTRS_16842754_23_INDEX_14 = 14;
    public static final int ATTRS_16842754_23_INDEX_15 = 15;
    public static final int ATTRS_16842754_23_INDEX_16 = 16;
    public static final int ATTRS_16842754_23_INDEX_17 = 17;
    public static final int ATTRS_16842754_23_INDEX_18 = 18;
    public static final int ATTRS_16842754_23_INDEX_19 = 19;
    public static final int ATTRS_16842754_23_INDEX_20 = 20;
    public static final int ATTRS_16842754_23_INDEX_21 = 21;
    public static final int ATTRS_16842754_23_INDEX_22 = 22;
    /**
     * Only positions 1, 5, 7 and 8 are named. Position 0 holds 16842926, which is also position 1
     * of ATTRS_16842839_125.
     */
    public static final int[] ATTRS_16842926_9 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969037, 2130969097};
    public static final int ATTRS_16842926_9_INDEX_1 = 1;
    public static final int ATTRS_16842926_9_INDEX_5 = 5;
    public static final int ATTRS_16842926_9_INDEX_7 = 7;
    public static final int ATTRS_16842926_9_INDEX_8 = 8;
    /**
     * Positions 0 and 2 are named and 1 is not. Its first id, 16843126, is also position 1 of
     * ATTRS_16842930_5.
     */
    public static final int[] ATTRS_16843126_3 = new int[]{16843126, 16843465, 2130969018};
    public static final int ATTRS_16843126_3_INDEX_0 = 0;
    public static final int ATTRS_16843126_3_INDEX_2 = 2;
    /**
     * One id and no constant, so nothing names its position 0.
     */
    public static final int[] ATTRS_2130969088_1 = new int[]{2130969088};
    public static final int[] ATTRS_2130969019_2 = new int[]{2130969019, 2130969022};
    public static final int ATTRS_2130969019_2_INDEX_0 = 0;
    public static final int ATTRS_2130969019_2_INDEX_1 = 1;
    /**
     * All seventeen positions are named. The last, 2130969201, is the id missing between positions
     * 114 and 115 of ATTRS_16842839_125.
     */
    public static final int[] ATTRS_16842970_17 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968748, 2130968773, 2130968804, 2130968871,
            2130968894, 2130968919, 2130969041, 2130969042, 2130969056, 2130969057, 2130969098, 2130969104,
            2130969201};
    public static final int ATTRS_16842970_17_INDEX_0 = 0;
    public static final int ATTRS_16842970_17_INDEX_1 = 1;
    public static final int ATTRS_16842970_17_INDEX_2 = 2;
    public static final int ATTRS_16842970_17_INDEX_3 = 3;
    public static final int ATTRS_16842970_17_INDEX_4 = 4;
    public static final int ATTRS_16842970_17_INDEX_5 = 5;
    public static final int ATTRS_16842970_17_INDEX_6 = 6;
    public static final int ATTRS_16842970_17_INDEX_7 = 7;
    public static final int ATTRS_16842970_17_INDEX_8 = 8;
    public static final int ATTRS_16842970_17_INDEX_9 = 9;
    public static final int ATTRS_16842970_17_INDEX_10 = 10;
    public static final int ATTRS_16842970_17_INDEX_11 = 11;
    public static final int ATTRS_16842970_17_INDEX_12 = 12;
    public static final int ATTRS_16842970_17_INDEX_13 = 13;
    public static final int ATTRS_16842970_17_INDEX_14 = 14;
    public static final int ATTRS_16842970_17_INDEX_15 = 15;
    public static final int ATTRS_16842970_17_INDEX_16 = 16;
    /**
     * All five positions are named. Position 4 holds 2130969035, which is also at 22 in
     * ATTRS_2130968626_29 and at 17 in ATTRS_16842927_30.
     */
    public static final int[] ATTRS_16842930_5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969035};
    public static final int ATTRS_16842930_5_INDEX_0 = 0;
    public static final int ATTRS_16842930_5_INDEX_1 = 1;
    public static final int ATTRS_16842930_5_INDEX_2 = 2;
    public static final int ATTRS_16842930_5_INDEX_3 = 3;
    public static final int ATTRS_16842930_5_INDEX_4 = 4;
    /**
     * Equal element by element to ATTRS_16843036_6 but a separate instance, so a write to one
     * array is not seen through the other.
     */
    public static final int[] ATTRS_16843036_6_SECOND = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ATTRS_16843161_1 = new int[]{16843161};
    /**
     * Fourteen ids and no constants. 16843074 at position 2 is the first id of ATTRS_16843074_4.
     */
    public static final int[] ATTRS_16843044_14 = new int[]{16843044, 16843045, 16843074, 2130969073, 2130969085, 2130969105, 2130969106, 2130969108,
            2130969165, 2130969166, 2130969167, 2130969191, 2130969192, 2130969193};
    /**
     * Positions 6 to 9 (16843105 through 16843108) have no constants; the other twelve positions
     * are named.
     */
    public static final int[] ATTRS_16842901_16 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130968859, 2130968867, 2130969135, 2130969161};
    public static final int ATTRS_16842901_16_INDEX_0 = 0;
    public static final int ATTRS_16842901_16_INDEX_1 = 1;
    public static final int ATTRS_16842901_16_INDEX_2 = 2;
    public static final int ATTRS_16842901_16_INDEX_3 = 3;
    public static final int ATTRS_16842901_16_INDEX_4 = 4;
    public static final int ATTRS_16842901_16_INDEX_5 = 5;
    public static final int ATTRS_16842901_16_INDEX_10 = 10;
    public static final int ATTRS_16842901_16_INDEX_11 = 11;
    public static final int ATTRS_16842901_16_INDEX_12 = 12;
    public static final int ATTRS_16842901_16_INDEX_13 = 13;
    public static final int ATTRS_16842901_16_INDEX_14 = 14;
    public static final int ATTRS_16842901_16_INDEX_15 = 15;
    /**
     * Every position is named except 1, which holds 16843072. Positions 5 to 10 repeat, in order,
     * the ids at 3 to 8 of ATTRS_2130968626_29, so the same id is reached through a different
     * number in each table.
     */
    public static final int[] ATTRS_16842927_30 = new int[]{16842927, 16843072, 2130968661, 2130968756, 2130968757, 2130968778, 2130968779, 2130968780,
            2130968781, 2130968782, 2130968783, 2130969002, 2130969003, 2130969007, 2130969010, 2130969012,
            2130969013, 2130969035, 2130969100, 2130969101, 2130969102, 2130969173, 2130969175, 2130969176,
            2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182};
    public static final int ATTRS_16842927_30_INDEX_0 = 0;
    public static final int ATTRS_16842927_30_INDEX_2 = 2;
    public static final int ATTRS_16842927_30_INDEX_3 = 3;
    public static final int ATTRS_16842927_30_INDEX_4 = 4;
    public static final int ATTRS_16842927_30_INDEX_5 = 5;
    public static final int ATTRS_16842927_30_INDEX_6 = 6;
    public static final int ATTRS_16842927_30_INDEX_7 = 7;
    public static final int ATTRS_16842927_30_INDEX_8 = 8;
    public static final int ATTRS_16842927_30_INDEX_9 = 9;
    public static final int ATTRS_16842927_30_INDEX_10 = 10;
    public static final int ATTRS_16842927_30_INDEX_11 = 11;
    public static final int ATTRS_16842927_30_INDEX_12 = 12;
    public static final int ATTRS_16842927_30_INDEX_13 = 13;
    public static final int ATTRS_16842927_30_INDEX_14 = 14;
    public static final int ATTRS_16842927_30_INDEX_15 = 15;
    public static final int ATTRS_16842927_30_INDEX_16 = 16;
    public static final int ATTRS_16842927_30_INDEX_17 = 17;
    public static final int ATTRS_16842927_30_INDEX_18 = 18;
    public static final int ATTRS_16842927_30_INDEX_19 = 19;
    public static final int ATTRS_16842927_30_INDEX_20 = 20;
    public static final int ATTRS_16842927_30_INDEX_21 = 21;
    public static final int ATTRS_16842927_30_INDEX_22 = 22;
    public static final int ATTRS_16842927_30_INDEX_23 = 23;
    public static final int ATTRS_16842927_30_INDEX_24 = 24;
    public static final int ATTRS_16842927_30_INDEX_25 = 25;
    public static final int ATTRS_16842927_30_INDEX_26 = 26;
    public static final int ATTRS_16842927_30_INDEX_27 = 27;
    public static final int ATTRS_16842927_30_INDEX_28 = 28;
    public static final int ATTRS_16842927_30_INDEX_29 = 29;
    /**
     * Only positions 0 and 4 are named. 16842970 at position 1 is also the first id of
     * ATTRS_16842970_17.
     */
    public static final int[] ATTRS_16842752_5 = new int[]{16842752, 16842970, 2130969020, 2130969021, 2130969163};
    public static final int ATTRS_16842752_5_INDEX_0 = 0;
    public static final int ATTRS_16842752_5_INDEX_4 = 4;
    public static final int[] ATTRS_16842964_3 = new int[]{16842964, 2130968629, 2130968630};
    public static final int ATTRS_16842964_3_INDEX_0 = 0;
    public static final int ATTRS_16842964_3_INDEX_1 = 1;
    public static final int ATTRS_16842964_3_INDEX_2 = 2;
    /**
     * All three positions are named. 16842994 at position 1 is also the first id of
     * ATTRS_16842994_8.
     */
    public static final int[] ATTRS_16842960_3 = new int[]{16842960, 16842994, 16842995};
    public static final int ATTRS_16842960_3_INDEX_0 = 0;
    public static final int ATTRS_16842960_3_INDEX_1 = 1;
    public static final int ATTRS_16842960_3_INDEX_2 = 2;
}
