/*
 * Holds arrays of attribute ids and the positions of single attributes inside them, as plain
 * constants with no logic. Each STYLEABLE_ array lists its ids in ascending numeric order. Each
 * ATTR_..._IN_..._n constant is an index into the array whose name follows IN_, and the trailing
 * number tells apart arrays that begin with the same id. A value read at one of these indexes
 * belongs to the named attribute only while that array keeps its exact order and length.
 */
package app.ids;

/**
 * Attribute arrays and the indexes into them.
 * An array is named after its first attribute id (hex) and its length;
 * an index is named after the attribute at that index and the array it belongs to.
 */
public final class StyleableIds {

    /**
     * Ascending order puts the 0x7F04 ids by offset: the first entry 2130968629 is 0x7F040000
     * (2130968576) plus 0x35, which matches the name. The array holds 29 entries, so its valid
     * indexes run from 0 to 28.
     */
    public static final int STYLEABLE_7F040035_29[] = new int[]{
        2130968629,
        2130968630,
        2130968631,
        2130968675,
        2130968676,
        2130968677,
        2130968678,
        2130968679,
        2130968680,
        2130968688,
        2130968692,
        2130968693,
        2130968704,
        2130968722,
        2130968723,
        2130968724,
        2130968725,
        2130968726,
        2130968737,
        2130968742,
        2130968762,
        2130968773,
        2130968786,
        2130968789,
        2130968790,
        2130968842,
        2130968845,
        2130968873,
        2130968882
    };
    /**
     * Worked check: STYLEABLE_7F040035_6 holds 2130968722 at position 3, and 2130968576 + 0x92 =
     * 2130968722. These int constants have constant initializers, so Java inlines them into the
     * classes that use them; after a change, those classes must be recompiled.
     */
    public static final int ATTR_7F040092_IN_7F040035_6 = 3;
    /**
     * The highest index in the file is the last slot of the 120-entry array: position 119 holds
     * 2130968902, which is 2130968576 + 0x146.
     */
    public static final int ATTR_7F040146_IN_01010057_120 = 119;
    /**
     * Position 15 of STYLEABLE_01010002_23 is 2130968608 (0x7F040020). Position 14 holds
     * 0x7F04001F, so neighbouring ids sit next to each other here only because the array has no
     * gap between them.
     */
    public static final int ATTR_7F040020_IN_01010002_23 = 15;
    public static final int ATTR_7F040112_IN_01010124_14 = 7;
    /**
     * 0x010100D0 is 16842752 + 208 = 16842960. That id also appears at index 1 of
     * STYLEABLE_0101000E_6 and at index 2 of STYLEABLE_01010002_23, so the index always depends on
     * which array is being read.
     */
    public static final int ATTR_010100D0_IN_010100D0_3 = 0;
    public static final int ATTR_7F04010D_IN_7F040035_6 = 4;
    public static final int ATTR_7F040028_IN_01010002_23 = 16;
    public static final int ATTR_7F040120_IN_01010124_14 = 8;
    /**
     * The same attribute 0x010100F2 sits at index 0 in STYLEABLE_010100F2_8, so an index from one
     * array must never be used with another.
     */
    public static final int ATTR_010100F2_IN_010100D0_3 = 1;
    public static final int ATTR_7F040132_IN_7F040035_6 = 5;
    /**
     * A single-entry array has only index 0, so any other index would go out of bounds.
     */
    public static final int ATTR_7F040026_IN_7F040026_1 = 0;
    public static final int ATTR_7F040062_IN_01010002_23 = 17;
    public static final int ATTR_7F040121_IN_01010124_14 = 9;
    public static final int ATTR_010100F3_IN_010100D0_3 = 2;
    public static final int ATTR_7F04009B_IN_01010002_23 = 18;
    public static final int ATTR_7F040122_IN_01010124_14 = 10;
    /**
     * 0x7F040085 is 2130968709, the first of the two entries in STYLEABLE_7F040085_2.
     */
    public static final int ATTR_7F040085_IN_7F040085_2 = 0;
    public static final int ATTR_7F04009C_IN_01010002_23 = 19;
    public static final int ATTR_7F040138_IN_01010124_14 = 11;
    public static final int ATTR_7F0400A4_IN_7F040085_2 = 1;
    public static final int ATTR_01010107_IN_01010107_3 = 0;
    public static final int ATTR_7F0400C7_IN_01010002_23 = 20;
    public static final int ATTR_7F040139_IN_01010124_14 = 12;
    public static final int ATTR_7F040046_IN_01010107_3 = 1;
    public static final int ATTR_7F0400FC_IN_01010002_23 = 21;
    public static final int ATTR_7F04013A_IN_01010124_14 = 13;
    /**
     * Paired with index 1 of STYLEABLE_010100D0_3: one attribute, two positions, depending on the
     * array read.
     */
    public static final int ATTR_010100F2_IN_010100F2_8 = 0;
    public static final int ATTR_7F040047_IN_01010107_3 = 2;
    public static final int ATTR_7F040137_IN_01010002_23 = 22;
    public static final int ATTR_7F040042_IN_010100F2_8 = 1;
    public static final int ATTR_01010095_IN_01010095_13 = 0;
    public static final int ATTR_7F040043_IN_010100F2_8 = 2;
    /**
     * 0x12C is 300, so the id is 16843052, found at position 1 of STYLEABLE_010100AE_9.
     */
    public static final int ATTR_0101012C_IN_010100AE_9 = 1;
    public static final int ATTR_01010096_IN_01010095_13 = 1;
    public static final int ATTR_7F0400B1_IN_010100F2_8 = 3;
    /**
     * 0x130 is 304, which gives 16843056 at position 5. The ids between 0x12C and 0x130 fill
     * positions 2 to 4.
     */
    public static final int ATTR_01010130_IN_010100AE_9 = 5;
    public static final int ATTR_01010097_IN_01010095_13 = 2;
    public static final int ATTR_7F0400B2_IN_010100F2_8 = 4;
    /**
     * 0x7F0400D4 is 2130968788, at position 7, which comes after all seven 0x0101-range entries of
     * this array.
     */
    public static final int ATTR_7F0400D4_IN_010100AE_9 = 7;
    public static final int ATTR_01010098_IN_01010095_13 = 3;
    public static final int ATTR_7F0400C2_IN_010100F2_8 = 5;
    public static final int ATTR_7F040108_IN_010100AE_9 = 8;
    public static final int ATTR_010103AC_IN_01010095_13 = 10;
    public static final int ATTR_7F0400FF_IN_010100F2_8 = 6;
    public static final int ATTR_7F040087_IN_01010095_13 = 11;
    public static final int ATTR_7F040100_IN_010100F2_8 = 7;
    /**
     * STYLEABLE_010100AF_9 and STYLEABLE_010100AF_29 both begin with 16842927, so this index and
     * the one for the 29-entry array are both 0; only the length suffix separates them.
     */
    public static final int ATTR_010100AF_IN_010100AF_9 = 0;
    public static final int ATTR_01010176_IN_01010176_3 = 0;
    public static final int ATTR_7F040113_IN_01010095_13 = 12;
    public static final int ATTR_010100C4_IN_010100AF_9 = 1;
    public static final int ATTR_7F0400C9_IN_01010176_3 = 2;
    public static final int ATTR_7F040105_IN_01010119_4 = 1;
    public static final int ATTR_01010126_IN_010100AF_9 = 2;
    /**
     * Index 0 of the 29-entry variant; the 9-entry variant uses a separate constant with the same
     * value.
     */
    public static final int ATTR_010100AF_IN_010100AF_29 = 0;
    public static final int ATTR_7F040126_IN_01010119_4 = 2;
    public static final int ATTR_01010127_IN_010100AF_9 = 3;
    /**
     * 0x41 is 65, so the id is 2130968641, which follows 16842927 and 16843072 at positions 0 and
     * 1.
     */
    public static final int ATTR_7F040041_IN_010100AF_29 = 2;
    public static final int ATTR_7F040128_IN_01010119_4 = 3;
    public static final int ATTR_01010128_IN_010100AF_9 = 4;
    public static final int ATTR_7F0400CA_IN_7F0400CA_2 = 0;
    public static final int ATTR_7F040054_IN_010100AF_29 = 3;
    public static final int ATTR_7F040075_IN_010100AF_9 = 5;
    public static final int ATTR_7F0400CD_IN_7F0400CA_2 = 1;
    public static final int ATTR_7F040055_IN_010100AF_29 = 4;
    public static final int ATTR_01010142_IN_01010142_4 = 0;
    public static final int ATTR_7F040077_IN_010100AF_9 = 6;
    /**
     * 0x7F040063 (2130968675) sits at position 5 here but at position 3 in STYLEABLE_7F040035_29
     * (see ATTR_7F040063_IN_7F040035_29).
     */
    public static final int ATTR_7F040063_IN_010100AF_29 = 5;
    public static final int ATTR_7F040123_IN_01010142_4 = 1;
    public static final int ATTR_7F0400BF_IN_010100AF_9 = 7;
    public static final int ATTR_010100DA_IN_010100DA_17 = 0;
    public static final int ATTR_7F040064_IN_010100AF_29 = 6;
    public static final int ATTR_7F040124_IN_01010142_4 = 2;
    public static final int ATTR_7F0400FD_IN_010100AF_9 = 8;
    public static final int ATTR_0101011F_IN_010100DA_17 = 1;
    public static final int ATTR_7F040065_IN_010100AF_29 = 7;
    public static final int ATTR_7F040125_IN_01010142_4 = 3;
    public static final int ATTR_01010220_IN_010100DA_17 = 2;
    public static final int ATTR_7F040066_IN_010100AF_29 = 8;
    public static final int ATTR_010100B3_IN_010100B3_4 = 0;
    public static final int ATTR_01010264_IN_010100DA_17 = 3;
    public static final int ATTR_7F040067_IN_010100AF_29 = 9;
    /**
     * Both STYLEABLE_01010034_7 and STYLEABLE_01010034_8 start with 16842804, so this attribute is
     * at index 0 in either array.
     */
    public static final int ATTR_01010034_IN_01010034_7 = 0;
    /**
     * 0x181 is 385, and 16842752 + 385 = 16843137, the last of the four entries in
     * STYLEABLE_010100B3_4.
     */
    public static final int ATTR_01010181_IN_010100B3_4 = 3;
    public static final int ATTR_7F040052_IN_010100DA_17 = 4;
    public static final int ATTR_7F040068_IN_010100AF_29 = 10;
    public static final int ATTR_0101016D_IN_01010034_7 = 1;
    public static final int ATTR_7F040061_IN_010100DA_17 = 5;
    public static final int ATTR_7F0400BA_IN_010100AF_29 = 11;
    /**
     * Each STYLEABLE_ array here lists its own first id at index 0, because it is the smallest
     * entry and the array is named after it.
     */
    public static final int ATTR_7F040035_IN_7F040035_29 = 0;
    public static final int ATTR_0101016E_IN_01010034_7 = 2;
    public static final int ATTR_010102AC_IN_010102AC_2 = 0;
    public static final int ATTR_7F040071_IN_010100DA_17 = 6;
    public static final int ATTR_7F0400BB_IN_010100AF_29 = 12;
    public static final int ATTR_7F040036_IN_7F040035_29 = 1;
    public static final int ATTR_0101016F_IN_01010034_7 = 3;
    public static final int ATTR_010102AD_IN_010102AC_2 = 1;
    public static final int ATTR_7F040091_IN_010100DA_17 = 7;
    public static final int ATTR_7F0400BC_IN_010100AF_29 = 13;
    public static final int ATTR_7F040037_IN_7F040035_29 = 2;
    public static final int ATTR_01010170_IN_01010034_7 = 4;
    public static final int ATTR_7F04009D_IN_010100DA_17 = 8;
    public static final int ATTR_7F0400C3_IN_010100AF_29 = 14;
    /**
     * Position 3 of the 29-entry array is 2130968675; in the 6-entry array of the same name,
     * position 3 holds 0x7F040092 instead.
     */
    public static final int ATTR_7F040063_IN_7F040035_29 = 3;
    public static final int ATTR_01010392_IN_01010034_7 = 5;
    public static final int ATTR_0101000E_IN_0101000E_6 = 0;
    public static final int ATTR_7F0400A8_IN_010100DA_17 = 9;
    public static final int ATTR_7F0400C4_IN_010100AF_29 = 15;
    public static final int ATTR_7F040067_IN_7F040035_29 = 7;
    public static final int ATTR_01010393_IN_01010034_7 = 6;
    public static final int ATTR_010100D0_IN_0101000E_6 = 1;
    public static final int ATTR_7F0400EB_IN_010100DA_17 = 10;
    public static final int ATTR_7F0400D2_IN_010100AF_29 = 16;
    public static final int ATTR_7F040070_IN_7F040035_29 = 9;
    public static final int ATTR_01010194_IN_0101000E_6 = 2;
    public static final int ATTR_7F0400EC_IN_010100DA_17 = 11;
    public static final int ATTR_7F04010A_IN_010100AF_29 = 17;
    public static final int ATTR_7F040074_IN_7F040035_29 = 10;
    /**
     * In the 8-entry variant, the 0x7F04 ids follow right after the shared first id, so this index
     * is 1 rather than the 1 held by a 0x0101 id in the 7-entry variant.
     */
    public static final int ATTR_7F040030_IN_01010034_8 = 1;
    public static final int ATTR_010101DE_IN_0101000E_6 = 3;
    public static final int ATTR_7F0400F5_IN_010100DA_17 = 12;
    public static final int ATTR_7F04010B_IN_010100AF_29 = 18;
    public static final int ATTR_7F040080_IN_7F040035_29 = 12;
    public static final int ATTR_7F040031_IN_01010034_8 = 2;
    public static final int ATTR_010101DF_IN_0101000E_6 = 4;
    public static final int ATTR_7F0400F6_IN_010100DA_17 = 13;
    public static final int ATTR_7F04010C_IN_010100AF_29 = 19;
    public static final int ATTR_7F040092_IN_7F040035_29 = 13;
    public static final int ATTR_7F040032_IN_01010034_8 = 3;
    public static final int ATTR_010101E0_IN_0101000E_6 = 5;
    public static final int ATTR_7F040109_IN_010100DA_17 = 14;
    public static final int ATTR_7F040129_IN_010100AF_29 = 20;
    public static final int ATTR_7F040093_IN_7F040035_29 = 14;
    public static final int ATTR_7F040033_IN_01010034_8 = 4;
    public static final int ATTR_7F04010E_IN_010100DA_17 = 15;
    public static final int ATTR_7F04012A_IN_010100AF_29 = 21;
    public static final int ATTR_7F040094_IN_7F040035_29 = 15;
    public static final int ATTR_7F040034_IN_01010034_8 = 5;
    public static final int ATTR_01010002_IN_01010002_23 = 0;
    public static final int ATTR_7F04013C_IN_010100DA_17 = 16;
    public static final int ATTR_7F04012B_IN_010100AF_29 = 22;
    public static final int ATTR_7F040096_IN_7F040035_29 = 17;
    public static final int ATTR_0101000E_IN_01010002_23 = 1;
    public static final int ATTR_7F04012C_IN_010100AF_29 = 23;
    public static final int ATTR_7F0400BA_IN_7F040035_29 = 20;
    public static final int ATTR_01010057_IN_01010057_120 = 0;
    public static final int ATTR_010100D0_IN_01010002_23 = 2;
    public static final int ATTR_010100B2_IN_010100B2_5 = 0;
    public static final int ATTR_7F04012D_IN_010100AF_29 = 24;
    /**
     * 0x7F0400D2 (2130968786) appears in three arrays, at index 16, 22 and 4, so a change to any
     * of those arrays moves only its own index.
     */
    public static final int ATTR_7F0400D2_IN_7F040035_29 = 22;
    public static final int ATTR_010100AE_IN_01010057_120 = 1;
    public static final int ATTR_01010106_IN_01010002_23 = 3;
    public static final int ATTR_01010176_IN_010100B2_5 = 1;
    public static final int ATTR_7F04012E_IN_010100AF_29 = 25;
    public static final int ATTR_7F04010A_IN_7F040035_29 = 25;
    /**
     * Offsets do not give indexes: 0x7F0400CE is offset 206 from 0x7F040000, yet it sits at
     * position 79, because the array includes only some ids and skips the rest, for example
     * 2130968589.
     */
    public static final int ATTR_7F0400CE_IN_01010057_120 = 79;
    public static final int ATTR_01010194_IN_01010002_23 = 4;
    public static final int ATTR_0101017B_IN_010100B2_5 = 2;
    public static final int ATTR_7F04012F_IN_010100AF_29 = 26;
    public static final int ATTR_7F04010D_IN_7F040035_29 = 26;
    /**
     * 0x13B is 315, so the id is 2130968891, at position 109. The eleven positions after it, up to
     * 119, hold the remaining higher ids.
     */
    public static final int ATTR_7F04013B_IN_01010057_120 = 109;
    public static final int ATTR_010101DE_IN_01010002_23 = 5;
    public static final int ATTR_01010262_IN_010100B2_5 = 3;
    public static final int ATTR_7F040130_IN_010100AF_29 = 27;
    public static final int ATTR_7F040129_IN_7F040035_29 = 27;
    public static final int ATTR_7F04013D_IN_01010057_120 = 110;
    public static final int ATTR_010101DF_IN_01010002_23 = 6;
    public static final int ATTR_7F0400D2_IN_010100B2_5 = 4;
    public static final int ATTR_7F040131_IN_010100AF_29 = 28;
    public static final int ATTR_7F040132_IN_7F040035_29 = 28;
    public static final int ATTR_7F04013E_IN_01010057_120 = 111;
    public static final int ATTR_010101E1_IN_01010002_23 = 7;
    public static final int ATTR_7F04013F_IN_01010057_120 = 112;
    public static final int ATTR_010101E2_IN_01010002_23 = 8;
    public static final int ATTR_01010124_IN_01010124_14 = 0;
    /**
     * 16842752 is 0x01010000 itself, the smallest id in STYLEABLE_01010000_5.
     */
    public static final int ATTR_01010000_IN_01010000_5 = 0;
    public static final int ATTR_010100B3_IN_010100B3_1 = 0;
    public static final int ATTR_7F040140_IN_01010057_120 = 113;
    public static final int ATTR_010101E3_IN_01010002_23 = 9;
    public static final int ATTR_01010125_IN_01010124_14 = 1;
    /**
     * 0x11E is 286, so the id is 2130968862, the last of the five entries.
     */
    public static final int ATTR_7F04011E_IN_01010000_5 = 4;
    public static final int ATTR_7F040141_IN_01010057_120 = 114;
    public static final int ATTR_010101E4_IN_01010002_23 = 10;
    public static final int ATTR_01010142_IN_01010124_14 = 2;
    public static final int ATTR_0101013F_IN_0101013F_1 = 0;
    public static final int ATTR_7F040142_IN_01010057_120 = 115;
    public static final int ATTR_010101E5_IN_01010002_23 = 11;
    public static final int ATTR_7F0400FE_IN_01010124_14 = 3;
    public static final int ATTR_010100D4_IN_010100D4_3 = 0;
    public static final int ATTR_7F040143_IN_01010057_120 = 116;
    public static final int ATTR_0101026F_IN_01010002_23 = 12;
    public static final int ATTR_7F040104_IN_01010124_14 = 4;
    public static final int ATTR_7F040038_IN_010100D4_3 = 1;
    /**
     * Same value as ATTR_7F040035_IN_7F040035_29; the two constants still refer to different
     * arrays.
     */
    public static final int ATTR_7F040035_IN_7F040035_6 = 0;
    public static final int ATTR_7F040144_IN_01010057_120 = 117;
    public static final int ATTR_7F04000D_IN_01010002_23 = 13;
    public static final int ATTR_7F04010F_IN_01010124_14 = 5;
    public static final int ATTR_7F040039_IN_010100D4_3 = 2;
    /**
     * 0x53 is 83, so the id is 2130968659, found at position 2 of the 6-entry array but not in the
     * 29-entry one.
     */
    public static final int ATTR_7F040053_IN_7F040035_6 = 2;
    public static final int ATTR_7F040145_IN_01010057_120 = 118;
    public static final int ATTR_7F04001F_IN_01010002_23 = 14;
    public static final int ATTR_7F040110_IN_01010124_14 = 6;
    /**
     * 16842931 is 16842752 + 0xB3. Arrays with 1, 4 and 7 entries all start with this id, told
     * apart only by their suffix.
     */
    public static final int STYLEABLE_010100B3_1[] = new int[]{
        16842931
    };
    /**
     * 16843071 is 16842752 + 0x13F, the only entry.
     */
    public static final int STYLEABLE_0101013F_1[] = new int[]{
        16843071
    };
    /**
     * Not a prefix or slice of STYLEABLE_7F040035_29: its third entry, 2130968659, is absent from
     * the larger array, so no index can be shared between the two.
     */
    public static final int STYLEABLE_7F040035_6[] = new int[]{
        2130968629,
        2130968630,
        2130968659,
        2130968722,
        2130968845,
        2130968882
    };
    /**
     * Positions 0 and 1 match ATTR_7F040085_IN_7F040085_2 and ATTR_7F0400A4_IN_7F040085_2
     * (2130968740 is 0x7F0400A4).
     */
    public static final int STYLEABLE_7F040085_2[] = new int[]{
        2130968709,
        2130968740
    };
    /**
     * One 0x0101-range id followed by seven 0x7F04-range ids. The constants ATTR_..._IN_010100F2_8
     * give positions 0 through 7 in that order.
     */
    public static final int STYLEABLE_010100F2_8[] = new int[]{
        16842994,
        2130968642,
        2130968643,
        2130968753,
        2130968754,
        2130968770,
        2130968831,
        2130968832
    };
    /**
     * Indexes 1 to 3 for this array are declared as ATTR_..._IN_01010119_4; 2130968837 is
     * 0x7F040105 at position 1.
     */
    public static final int STYLEABLE_01010119_4[] = new int[]{
        16843033,
        2130968837,
        2130968870,
        2130968872
    };
    public static final int STYLEABLE_01010142_4[] = new int[]{
        16843074,
        2130968867,
        2130968868,
        2130968869
    };
    /**
     * All seven entries lie in the 0x0101 range, so inserting any 0x7F04 id would go at the end
     * and leave every existing index in place.
     */
    public static final int STYLEABLE_01010034_7[] = new int[]{
        16842804,
        16843117,
        16843118,
        16843119,
        16843120,
        16843666,
        16843667
    };
    /**
     * The last two entries, 2130968711 and 2130968851, also end STYLEABLE_01010095_13, at
     * positions 11 and 12 there instead of 6 and 7.
     */
    public static final int STYLEABLE_01010034_8[] = new int[]{
        16842804,
        2130968624,
        2130968625,
        2130968626,
        2130968627,
        2130968628,
        2130968711,
        2130968851
    };
    /**
     * Positions 0 and 1 hold the two 0x0101 ids, and positions 2 to 119 hold ascending 0x7F04 ids.
     * An insertion anywhere shifts every index after it, including the 119 used for the last
     * entry.
     */
    public static final int STYLEABLE_01010057_120[] = new int[]{
        16842839,
        16842926,
        2130968576,
        2130968577,
        2130968578,
        2130968579,
        2130968580,
        2130968581,
        2130968582,
        2130968583,
        2130968584,
        2130968585,
        2130968586,
        2130968587,
        2130968588,
        2130968590,
        2130968591,
        2130968592,
        2130968593,
        2130968594,
        2130968595,
        2130968596,
        2130968597,
        2130968598,
        2130968599,
        2130968600,
        2130968601,
        2130968602,
        2130968603,
        2130968604,
        2130968605,
        2130968606,
        2130968609,
        2130968610,
        2130968611,
        2130968612,
        2130968613,
        2130968621,
        2130968635,
        2130968636,
        2130968637,
        2130968638,
        2130968639,
        2130968640,
        2130968644,
        2130968645,
        2130968655,
        2130968656,
        2130968663,
        2130968664,
        2130968665,
        2130968666,
        2130968667,
        2130968668,
        2130968669,
        2130968670,
        2130968671,
        2130968672,
        2130968686,
        2130968690,
        2130968691,
        2130968694,
        2130968696,
        2130968699,
        2130968700,
        2130968701,
        2130968702,
        2130968703,
        2130968724,
        2130968736,
        2130968751,
        2130968752,
        2130968755,
        2130968756,
        2130968757,
        2130968758,
        2130968759,
        2130968760,
        2130968761,
        2130968782,
        2130968783,
        2130968784,
        2130968785,
        2130968787,
        2130968813,
        2130968814,
        2130968815,
        2130968816,
        2130968823,
        2130968824,
        2130968825,
        2130968826,
        2130968834,
        2130968835,
        2130968849,
        2130968852,
        2130968853,
        2130968854,
        2130968855,
        2130968856,
        2130968857,
        2130968858,
        2130968859,
        2130968860,
        2130968861,
        2130968883,
        2130968884,
        2130968885,
        2130968886,
        2130968891,
        2130968893,
        2130968894,
        2130968895,
        2130968896,
        2130968897,
        2130968898,
        2130968899,
        2130968900,
        2130968901,
        2130968902
    };
    /**
     * Single entry 2130968614 (0x7F040026), read at index 0 by ATTR_7F040026_IN_7F040026_1.
     */
    public static final int STYLEABLE_7F040026_1[] = new int[]{
        2130968614
    };
    /**
     * Two 0x0101-range ids followed by one 0x7F04-range id, which keeps the array in ascending
     * order.
     */
    public static final int STYLEABLE_010101A5_3[] = new int[]{
        16843173,
        16843551,
        2130968615
    };
    public static final int STYLEABLE_01010107_3[] = new int[]{
        16843015,
        2130968646,
        2130968647
    };
    public static final int STYLEABLE_7F0400A7_2[] = new int[]{
        2130968743,
        2130968839
    };
    /**
     * Shares its first entry with the 1- and 4-entry arrays named 010100B3; the next six entries,
     * 2130968745 to 2130968750, are consecutive ids.
     */
    public static final int STYLEABLE_010100B3_7[] = new int[]{
        16842931,
        2130968745,
        2130968746,
        2130968747,
        2130968748,
        2130968749,
        2130968750
    };
    public static final int STYLEABLE_7F04002B_8[] = new int[]{
        2130968619,
        2130968620,
        2130968634,
        2130968662,
        2130968697,
        2130968720,
        2130968833,
        2130968863
    };
    public static final int STYLEABLE_7F040088_6[] = new int[]{
        2130968712,
        2130968713,
        2130968714,
        2130968715,
        2130968716,
        2130968717
    };
    /**
     * Three 0x0101-range ids followed by three 0x7F04-range ids; 16844082 and 16844083 are
     * adjacent, but 16844095 is not.
     */
    public static final int STYLEABLE_01010532_6[] = new int[]{
        16844082,
        16844083,
        16844095,
        2130968710,
        2130968718,
        2130968719
    };
    /**
     * Five 0x0101-range ids at positions 0 to 4, so the 0x7F04 ids begin at index 5, for example
     * ATTR_7F040075_IN_010100AF_9 = 5.
     */
    public static final int STYLEABLE_010100AF_9[] = new int[]{
        16842927,
        16842948,
        16843046,
        16843047,
        16843048,
        2130968693,
        2130968695,
        2130968767,
        2130968829
    };
    /**
     * Positions 1 and 2 hold 16842996 and 16842997; position 3 holds 16843137, the id named in
     * ATTR_01010181_IN_010100B3_4.
     */
    public static final int STYLEABLE_010100B3_4[] = new int[]{
        16842931,
        16842996,
        16842997,
        16843137
    };
    public static final int STYLEABLE_010102AC_2[] = new int[]{
        16843436,
        16843437
    };
    public static final int STYLEABLE_0101000E_6[] = new int[]{
        16842766,
        16842960,
        16843156,
        16843230,
        16843231,
        16843232
    };
    /**
     * Thirteen 0x0101-range ids occupy positions 0 to 12, so the first 0x7F04 id, 2130968589, is
     * at index 13 (ATTR_7F04000D_IN_01010002_23).
     */
    public static final int STYLEABLE_01010002_23[] = new int[]{
        16842754,
        16842766,
        16842960,
        16843014,
        16843156,
        16843230,
        16843231,
        16843233,
        16843234,
        16843235,
        16843236,
        16843237,
        16843375,
        2130968589,
        2130968607,
        2130968608,
        2130968616,
        2130968674,
        2130968731,
        2130968732,
        2130968775,
        2130968828,
        2130968887
    };
    /**
     * Positions 1 to 6 are the consecutive ids 16843052 to 16843057; 2130968788 and 2130968840
     * fill positions 7 and 8.
     */
    public static final int STYLEABLE_010100AE_9[] = new int[]{
        16842926,
        16843052,
        16843053,
        16843054,
        16843055,
        16843056,
        16843057,
        2130968788,
        2130968840
    };
    public static final int STYLEABLE_01010176_3[] = new int[]{
        16843126,
        16843465,
        2130968777
    };
    public static final int STYLEABLE_7F040106_1[] = new int[]{
        2130968838
    };
    public static final int STYLEABLE_7F0400CA_2[] = new int[]{
        2130968778,
        2130968781
    };
    /**
     * Four 0x0101-range ids come first, so ATTR_7F040052_IN_010100DA_17 is 4; the last entry,
     * 2130968892, is 0x7F04013C at index 16.
     */
    public static final int STYLEABLE_010100DA_17[] = new int[]{
        16842970,
        16843039,
        16843296,
        16843364,
        2130968658,
        2130968673,
        2130968689,
        2130968721,
        2130968733,
        2130968744,
        2130968811,
        2130968812,
        2130968821,
        2130968822,
        2130968841,
        2130968846,
        2130968892
    };
    /**
     * 2130968786 at position 4 is the same 0x7F0400D2 used at index 22 and 16 in the two 29-entry
     * arrays.
     */
    public static final int STYLEABLE_010100B2_5[] = new int[]{
        16842930,
        16843126,
        16843131,
        16843362,
        2130968786
    };
    /**
     * 16843074 at position 2 is also the first entry of STYLEABLE_01010142_4, where it has index
     * 0.
     */
    public static final int STYLEABLE_01010124_14[] = new int[]{
        16843044,
        16843045,
        16843074,
        2130968830,
        2130968836,
        2130968847,
        2130968848,
        2130968850,
        2130968864,
        2130968865,
        2130968866,
        2130968888,
        2130968889,
        2130968890
    };
    /**
     * 16843692 is 16842752 + 0x3AC, at position 10, which is the value of
     * ATTR_010103AC_IN_01010095_13.
     */
    public static final int STYLEABLE_01010095_13[] = new int[]{
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        2130968711,
        2130968851
    };
    /**
     * Starts with the same id as STYLEABLE_010100AF_9 but then diverges: position 1 is 16843072,
     * not 16842948.
     */
    public static final int STYLEABLE_010100AF_29[] = new int[]{
        16842927,
        16843072,
        2130968641,
        2130968660,
        2130968661,
        2130968675,
        2130968676,
        2130968677,
        2130968678,
        2130968679,
        2130968680,
        2130968762,
        2130968763,
        2130968764,
        2130968771,
        2130968772,
        2130968786,
        2130968842,
        2130968843,
        2130968844,
        2130968873,
        2130968874,
        2130968875,
        2130968876,
        2130968877,
        2130968878,
        2130968879,
        2130968880,
        2130968881
    };
    /**
     * 16842970 at position 1 is also index 0 of STYLEABLE_010100DA_17.
     */
    public static final int STYLEABLE_01010000_5[] = new int[]{
        16842752,
        16842970,
        2130968779,
        2130968780,
        2130968862
    };
    /**
     * 2130968632 and 2130968633 are 0x7F040038 and 0x7F040039, at indexes 1 and 2.
     */
    public static final int STYLEABLE_010100D4_3[] = new int[]{
        16842964,
        2130968632,
        2130968633
    };
    /**
     * 16842994 and 16842995 follow 16842960; the first two are also the leading entries of
     * STYLEABLE_0101000E_6 and STYLEABLE_010100F2_8 respectively.
     */
    public static final int STYLEABLE_010100D0_3[] = new int[]{
        16842960,
        16842994,
        16842995
    };
}
