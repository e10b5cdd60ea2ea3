/*
 * Holds the int ids that the presets pass to ImageSource.create for the category folder icons and
 * for the two LUT filter thumbnails. Every field is public, static and not final, so any code may
 * reassign one. A reader such as FallLutFilter or FilterPresets uses whatever value the field
 * holds at the moment its constructor or method runs, so a change made after that point does not
 * reach objects already built.
 */
package app.filter.presets;

/**
 * Drawable resource ids used by the filter presets.
 */
public abstract class FilterThumbnailIds {

  // Category icons
  public static int bwCategoryThumbnail = 2131231530;
  /**
   * The seven category values are consecutive, one apart from 2131231530 for bwCategoryThumbnail
   * to 2131231536 for warmCategoryThumbnail, following the alphabetical order of the field names.
   * FilterPresets reads each of them once per createFilterCategories call.
   */
  public static int coldCategoryThumbnail = 2131231531;
  public static int duotoneCategoryThumbnail = 2131231532;
  public static int legacyCategoryThumbnail = 2131231533;
  public static int smoothCategoryThumbnail = 2131231534;
  public static int vintageCategoryThumbnail = 2131231535;
  public static int warmCategoryThumbnail = 2131231536;
  // Filter drawables
  public static int filterThumbnail1 = 2131231228;
  /**
   * The filter values also step by one, from 2131231228 for filterThumbnail1 to 2131231288 for
   * filterThumbnail61, which gives 61 fields with no gaps in value.
   */
  public static int filterThumbnail2 = 2131231229;
  public static int filterThumbnail3 = 2131231230;
  public static int filterThumbnail4 = 2131231231;
  public static int filterThumbnail5 = 2131231232;
  public static int filterThumbnail6 = 2131231233;
  public static int filterThumbnail7 = 2131231234;
  public static int filterThumbnail8 = 2131231235;
  public static int filterThumbnail9 = 2131231236;
  public static int filterThumbnail10 = 2131231237;
  public static int filterThumbnail11 = 2131231238;
  public static int filterThumbnail12 = 2131231239;
  public static int filterThumbnail13 = 2131231240;
  public static int filterThumbnail14 = 2131231241;
  public static int filterThumbnail15 = 2131231242;
  public static int filterThumbnail16 = 2131231243;
  public static int filterThumbnail17 = 2131231244;
  public static int filterThumbnail18 = 2131231245;
  /**
   * Sits in the numbering gap between filterThumbnail18 and filterThumbnail21, at 2131231246, one
   * above filterThumbnail18's value; FallLutFilter reads this field.
   */
  public static int fallLutThumbnail = 2131231246;
  /**
   * The next value, 2131231247, is read by FixieLutFilter; filterThumbnail21 resumes the sequence
   * at 2131231248.
   */
  public static int fixieLutThumbnail = 2131231247;
  public static int filterThumbnail21 = 2131231248;
  public static int filterThumbnail22 = 2131231249;
  public static int filterThumbnail23 = 2131231250;
  public static int filterThumbnail24 = 2131231251;
  public static int filterThumbnail25 = 2131231252;
  public static int filterThumbnail26 = 2131231253;
  public static int filterThumbnail27 = 2131231254;
  public static int filterThumbnail28 = 2131231255;
  public static int filterThumbnail29 = 2131231256;
  public static int filterThumbnail30 = 2131231257;
  public static int filterThumbnail31 = 2131231258;
  public static int filterThumbnail32 = 2131231259;
  public static int filterThumbnail33 = 2131231260;
  public static int filterThumbnail34 = 2131231261;
  public static int filterThumbnail35 = 2131231262;
  public static int filterThumbnail36 = 2131231263;
  public static int filterThumbnail37 = 2131231264;
  public static int filterThumbnail38 = 2131231265;
  public static int filterThumbnail39 = 2131231266;
  public static int filterThumbnail40 = 2131231267;
  public static int filterThumbnail41 = 2131231268;
  public static int filterThumbnail42 = 2131231269;
  public static int filterThumbnail43 = 2131231270;
  public static int filterThumbnail44 = 2131231271;
  public static int filterThumbnail45 = 2131231272;
  public static int filterThumbnail46 = 2131231273;
  public static int filterThumbnail47 = 2131231274;
  public static int filterThumbnail48 = 2131231275;
  public static int filterThumbnail49 = 2131231276;
  public static int filterThumbnail50 = 2131231277;
  public static int filterThumbnail51 = 2131231278;
  public static int filterThumbnail52 = 2131231279;
  public static int filterThumbnail53 = 2131231280;
  public static int filterThumbnail54 = 2131231281;
  public static int filterThumbnail55 = 2131231282;
  public static int filterThumbnail56 = 2131231283;
  public static int filterThumbnail57 = 2131231284;
  public static int filterThumbnail58 = 2131231285;
  public static int filterThumbnail59 = 2131231286;
  public static int filterThumbnail60 = 2131231287;
  public static int filterThumbnail61 = 2131231288;
}
