/*
 * Builds the preset filter lists in two shapes from string ids, each paired with a FilterNameIds
 * label. createFilterCategories puts a no-filter item first and then nests the rest under seven
 * FolderItem categories, each with its own FilterThumbnailIds icon. createAllFilters returns the
 * same 70 ids as one flat list. Both methods make new ImageFilterItem and FolderItem objects on
 * every call and touch no shared state, so they can be called in any order and any number of
 * times. The two methods repeat the id strings as separate literals, so a filter added, removed or
 * renamed in one is not seen by the other.
 */
package app.filter.presets;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.panels.item.ImageFilterItem;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

/** Class containing helper functions to create preset resource items */
public abstract class FilterPresets {

  /**
   * Creates the filter list grouped into category folders
   *
   * @return The categories list
   */
  public static DataSourceIdItemList createFilterCategories() {
    // Top-level result: the no-filter item first, then one FolderItem per category, in the order
    // the add calls below run, so it ends with eight entries.
    DataSourceIdItemList categories = new DataSourceIdItemList();
    // Scratch list reused for every category: it is filled with one group's items, handed to that
    // group's FolderItem, then cleared before the next group is filled. The same instance goes to
    // all seven FolderItem constructors.
    DataSourceIdItemList tmpFilterList = new DataSourceIdItemList();

    // NoFilter
    categories.add(new ImageFilterItem("imgly_filter_none", FilterNameIds.ps_filter_none));

    // Duotone filters
    tmpFilterList.add(new ImageFilterItem("imgly_duotone_desert", FilterNameIds.ps_filter_duo_desert));
    // The duotone ids carry the imgly_duotone_ prefix, unlike the imgly_lut_ ids of every later
    // group. Eight items go into this folder in the order desert, peach, clash, plum, breezy,
    // deepblue, frog, sunset, which differs from the alphabetical order that createAllFilters
    // uses.
    tmpFilterList.add(new ImageFilterItem("imgly_duotone_peach", FilterNameIds.ps_filter_duo_peach));
    tmpFilterList.add(new ImageFilterItem("imgly_duotone_clash", FilterNameIds.ps_filter_duo_clash));
    tmpFilterList.add(new ImageFilterItem("imgly_duotone_plum", FilterNameIds.ps_filter_duo_plum));
    tmpFilterList.add(new ImageFilterItem("imgly_duotone_breezy", FilterNameIds.ps_filter_duo_breezy));
    tmpFilterList.add(
      new ImageFilterItem("imgly_duotone_deepblue", FilterNameIds.ps_filter_duo_deep_blue)
    );
    tmpFilterList.add(new ImageFilterItem("imgly_duotone_frog", FilterNameIds.ps_filter_duo_frog));
    tmpFilterList.add(new ImageFilterItem("imgly_duotone_sunset", FilterNameIds.ps_filter_duo_sunset));

    // Wraps the filled scratch list in a folder with its own category id, a FilterNameIds label
    // and an icon that ImageSource.create builds from an int field of FilterThumbnailIds.
    categories.add(
      new FolderItem(
        "imgly_filter_category_duotone",
        FilterNameIds.ps_filter_category_duotone,
        ImageSource.create(FilterThumbnailIds.duotoneCategoryThumbnail),
        tmpFilterList
      )
    );
    // Runs only after the FolderItem has been added, so the black-and-white items below start from
    // an empty list instead of being appended to the eight duotone ones.
    tmpFilterList.clear();

    // B&W filters
    tmpFilterList.add(new ImageFilterItem("imgly_lut_ad1920", FilterNameIds.ps_filter_bw_ad1920));
    // Seven black-and-white ids; imgly_lut_sin comes last in this folder but first in the
    // black-and-white run of createAllFilters.
    tmpFilterList.add(new ImageFilterItem("imgly_lut_bw", FilterNameIds.ps_filter_bw_bw));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_x400", FilterNameIds.ps_filter_bw_x400));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_litho", FilterNameIds.ps_filter_bw_litho));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_sepiahigh", FilterNameIds.ps_filter_bw_sepiahigh));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_plate", FilterNameIds.ps_filter_bw_plate));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_sin", FilterNameIds.ps_filter_bw_sin));

    categories.add(
      new FolderItem(
        "imgly_filter_category_bw",
        FilterNameIds.ps_filter_category_bw,
        ImageSource.create(FilterThumbnailIds.bwCategoryThumbnail),
        tmpFilterList
      )
    );
    // Same reset as after the duotone folder; each of the seven folders is followed by exactly one
    // clear, so moving a group means moving its clear with it.
    tmpFilterList.clear();

    // Vintage filters
    tmpFilterList.add(new ImageFilterItem("imgly_lut_blues", FilterNameIds.ps_filter_vintage_blues));
    // Five vintage ids, added in the same order as in createAllFilters.
    tmpFilterList.add(new ImageFilterItem("imgly_lut_front", FilterNameIds.ps_filter_vintage_front));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_texas", FilterNameIds.ps_filter_vintage_texas));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_celsius", FilterNameIds.ps_filter_vintage_celsius));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_cool", FilterNameIds.ps_filter_vintage_cool));
    categories.add(
      new FolderItem(
        "imgly_filter_category_vintage",
        FilterNameIds.ps_filter_category_vintage,
        ImageSource.create(FilterThumbnailIds.vintageCategoryThumbnail),
        tmpFilterList
      )
    );
    tmpFilterList.clear();

    // Smooth filters
    tmpFilterList.add(new ImageFilterItem("imgly_lut_chest", FilterNameIds.ps_filter_smooth_chest));
    // Six smooth ids; imgly_lut_fall below is the same id string that FallLutFilter passes to its
    // LutFilter constructor.
    tmpFilterList.add(new ImageFilterItem("imgly_lut_winter", FilterNameIds.ps_filter_smooth_winter));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_kdynamic", FilterNameIds.ps_filter_smooth_kdynamic));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_fall", FilterNameIds.ps_filter_smooth_fall));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_lenin", FilterNameIds.ps_filter_smooth_lenin));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_pola669", FilterNameIds.ps_filter_smooth_pola669));
    categories.add(
      new FolderItem(
        "imgly_filter_category_smooth",
        FilterNameIds.ps_filter_category_smooth,
        ImageSource.create(FilterThumbnailIds.smoothCategoryThumbnail),
        tmpFilterList
      )
    );
    // Reset before the cold group, as after every earlier folder.
    tmpFilterList.clear();

    // Cold filters
    tmpFilterList.add(new ImageFilterItem("imgly_lut_elder", FilterNameIds.ps_filter_cold_elder));
    // Six cold ids, in the same order as in the flat list.
    tmpFilterList.add(new ImageFilterItem("imgly_lut_orchid", FilterNameIds.ps_filter_cold_orchid));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_bleached", FilterNameIds.ps_filter_cold_bleached));
    tmpFilterList.add(
      new ImageFilterItem("imgly_lut_bleachedblue", FilterNameIds.ps_filter_cold_bleachedblue)
    );
    tmpFilterList.add(new ImageFilterItem("imgly_lut_breeze", FilterNameIds.ps_filter_cold_breeze));
    tmpFilterList.add(
      new ImageFilterItem("imgly_lut_blueshadows", FilterNameIds.ps_filter_cold_blueshadows)
    );
    categories.add(
      new FolderItem(
        "imgly_filter_category_cold",
        FilterNameIds.ps_filter_category_cold,
        ImageSource.create(FilterThumbnailIds.coldCategoryThumbnail),
        tmpFilterList
      )
    );
    tmpFilterList.clear();

    // Warm filters
    tmpFilterList.add(new ImageFilterItem("imgly_lut_sunset", FilterNameIds.ps_filter_warm_sunset));
    // Five warm ids; imgly_lut_sunset differs from imgly_duotone_sunset only in its prefix, so the
    // two are separate entries in both methods.
    tmpFilterList.add(new ImageFilterItem("imgly_lut_eighties", FilterNameIds.ps_filter_warm_eighties));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_evening", FilterNameIds.ps_filter_warm_evening));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_k2", FilterNameIds.ps_filter_warm_k2));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_nogreen", FilterNameIds.ps_filter_warm_nogreen));
    categories.add(
      new FolderItem(
        "imgly_filter_category_warm",
        FilterNameIds.ps_filter_category_warm,
        ImageSource.create(FilterThumbnailIds.warmCategoryThumbnail),
        tmpFilterList
      )
    );
    tmpFilterList.clear();

    // Legacy filters
    tmpFilterList.add(new ImageFilterItem("imgly_lut_ancient", FilterNameIds.ps_filter_legacy_ancient));
    // The legacy folder is the largest, with 32 ids. Here cottoncandy follows ancient and
    // highcontrast comes before highcarb, while createAllFilters puts cottoncandy after colorful
    // and highcarb before highcontrast.
    tmpFilterList.add(
      new ImageFilterItem("imgly_lut_cottoncandy", FilterNameIds.ps_filter_legacy_cottoncandy)
    );
    tmpFilterList.add(new ImageFilterItem("imgly_lut_classic", FilterNameIds.ps_filter_legacy_classic));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_colorful", FilterNameIds.ps_filter_legacy_colorful));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_creamy", FilterNameIds.ps_filter_legacy_creamy));
    // imgly_lut_fixie is the same id string that FixieLutFilter passes to its LutFilter
    // constructor.
    tmpFilterList.add(new ImageFilterItem("imgly_lut_fixie", FilterNameIds.ps_filter_legacy_fixie));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_food", FilterNameIds.ps_filter_legacy_food));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_fridge", FilterNameIds.ps_filter_legacy_fridge));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_clam", FilterNameIds.ps_filter_legacy_clam));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_gobblin", FilterNameIds.ps_filter_legacy_gobblin));
    tmpFilterList.add(
      new ImageFilterItem("imgly_lut_highcontrast", FilterNameIds.ps_filter_legacy_highcontrast)
    );
    tmpFilterList.add(new ImageFilterItem("imgly_lut_highcarb", FilterNameIds.ps_filter_legacy_highcarb));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_k1", FilterNameIds.ps_filter_legacy_k1));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_k6", FilterNameIds.ps_filter_legacy_k6));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_keen", FilterNameIds.ps_filter_legacy_keen));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_lomo", FilterNameIds.ps_filter_legacy_lomo));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_lomo100", FilterNameIds.ps_filter_legacy_lomo100));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_lucid", FilterNameIds.ps_filter_legacy_lucid));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_mellow", FilterNameIds.ps_filter_legacy_mellow));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_neat", FilterNameIds.ps_filter_legacy_neat));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_pale", FilterNameIds.ps_filter_legacy_pale));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_pitched", FilterNameIds.ps_filter_legacy_pitched));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_polasx", FilterNameIds.ps_filter_legacy_polasx));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_pro400", FilterNameIds.ps_filter_legacy_pro400));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_quozi", FilterNameIds.ps_filter_legacy_quozi));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_settled", FilterNameIds.ps_filter_legacy_settled));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_seventies", FilterNameIds.ps_filter_legacy_seventies));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_soft", FilterNameIds.ps_filter_legacy_soft));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_steel", FilterNameIds.ps_filter_legacy_steel));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_summer", FilterNameIds.ps_filter_legacy_summer));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_tender", FilterNameIds.ps_filter_legacy_tender));
    tmpFilterList.add(new ImageFilterItem("imgly_lut_twilight", FilterNameIds.ps_filter_legacy_twilight));

    // The legacy folder is added last, so it is the final entry of the returned list.
    categories.add(
      new FolderItem(
        "imgly_filter_category_legacy",
        FilterNameIds.ps_filter_category_legacy,
        ImageSource.create(FilterThumbnailIds.legacyCategoryThumbnail),
        tmpFilterList
      )
    );
    // Last reset, matching the clear after each of the other six folders.
    tmpFilterList.clear();
    // The adds above create 70 ImageFilterItem objects: 1 at the top level plus 8 + 7 + 5 + 6 + 6
    // + 5 + 32 put through the scratch list, the same count that createAllFilters yields.
    return categories;
  }

  /**
   * Creates a flat list of every defined filter
   *
   * @return The filter list
   */
  public static DataSourceIdItemList createAllFilters() {
    // Single flat list with no folders, filled group by group in the same group order as the
    // categories; each id added here is also added once in createFilterCategories.
    DataSourceIdItemList filterList = new DataSourceIdItemList();

    // Filters
    filterList.add(new ImageFilterItem("imgly_filter_none", FilterNameIds.ps_filter_none));

    // The duotone ids run alphabetically here, breezy first and sunset last, unlike their folder
    // order.
    filterList.add(new ImageFilterItem("imgly_duotone_breezy", FilterNameIds.ps_filter_duo_breezy));
    filterList.add(new ImageFilterItem("imgly_duotone_clash", FilterNameIds.ps_filter_duo_clash));
    filterList.add(new ImageFilterItem("imgly_duotone_deepblue", FilterNameIds.ps_filter_duo_deep_blue));
    filterList.add(new ImageFilterItem("imgly_duotone_desert", FilterNameIds.ps_filter_duo_desert));
    filterList.add(new ImageFilterItem("imgly_duotone_frog", FilterNameIds.ps_filter_duo_frog));
    filterList.add(new ImageFilterItem("imgly_duotone_peach", FilterNameIds.ps_filter_duo_peach));
    filterList.add(new ImageFilterItem("imgly_duotone_plum", FilterNameIds.ps_filter_duo_plum));
    filterList.add(new ImageFilterItem("imgly_duotone_sunset", FilterNameIds.ps_filter_duo_sunset));

    // The black-and-white run starts with imgly_lut_sin here, whereas in its folder sin is added
    // last; the other six keep their folder order.
    filterList.add(new ImageFilterItem("imgly_lut_sin", FilterNameIds.ps_filter_bw_sin));
    filterList.add(new ImageFilterItem("imgly_lut_ad1920", FilterNameIds.ps_filter_bw_ad1920));
    filterList.add(new ImageFilterItem("imgly_lut_bw", FilterNameIds.ps_filter_bw_bw));
    filterList.add(new ImageFilterItem("imgly_lut_x400", FilterNameIds.ps_filter_bw_x400));
    filterList.add(new ImageFilterItem("imgly_lut_litho", FilterNameIds.ps_filter_bw_litho));
    filterList.add(new ImageFilterItem("imgly_lut_sepiahigh", FilterNameIds.ps_filter_bw_sepiahigh));
    filterList.add(new ImageFilterItem("imgly_lut_plate", FilterNameIds.ps_filter_bw_plate));

    // The vintage ids keep their folder order.
    filterList.add(new ImageFilterItem("imgly_lut_blues", FilterNameIds.ps_filter_vintage_blues));
    filterList.add(new ImageFilterItem("imgly_lut_front", FilterNameIds.ps_filter_vintage_front));
    filterList.add(new ImageFilterItem("imgly_lut_texas", FilterNameIds.ps_filter_vintage_texas));
    filterList.add(new ImageFilterItem("imgly_lut_celsius", FilterNameIds.ps_filter_vintage_celsius));
    filterList.add(new ImageFilterItem("imgly_lut_cool", FilterNameIds.ps_filter_vintage_cool));

    // The smooth ids keep their folder order, with imgly_lut_fall fourth.
    filterList.add(new ImageFilterItem("imgly_lut_chest", FilterNameIds.ps_filter_smooth_chest));
    filterList.add(new ImageFilterItem("imgly_lut_winter", FilterNameIds.ps_filter_smooth_winter));
    filterList.add(new ImageFilterItem("imgly_lut_kdynamic", FilterNameIds.ps_filter_smooth_kdynamic));
    filterList.add(new ImageFilterItem("imgly_lut_fall", FilterNameIds.ps_filter_smooth_fall));
    filterList.add(new ImageFilterItem("imgly_lut_lenin", FilterNameIds.ps_filter_smooth_lenin));
    filterList.add(new ImageFilterItem("imgly_lut_pola669", FilterNameIds.ps_filter_smooth_pola669));

    // The cold ids keep their folder order.
    filterList.add(new ImageFilterItem("imgly_lut_elder", FilterNameIds.ps_filter_cold_elder));
    filterList.add(new ImageFilterItem("imgly_lut_orchid", FilterNameIds.ps_filter_cold_orchid));
    filterList.add(new ImageFilterItem("imgly_lut_bleached", FilterNameIds.ps_filter_cold_bleached));
    filterList.add(new ImageFilterItem("imgly_lut_bleachedblue", FilterNameIds.ps_filter_cold_bleachedblue));
    filterList.add(new ImageFilterItem("imgly_lut_breeze", FilterNameIds.ps_filter_cold_breeze));
    filterList.add(new ImageFilterItem("imgly_lut_blueshadows", FilterNameIds.ps_filter_cold_blueshadows));

    // The warm ids keep their folder order.
    filterList.add(new ImageFilterItem("imgly_lut_sunset", FilterNameIds.ps_filter_warm_sunset));
    filterList.add(new ImageFilterItem("imgly_lut_eighties", FilterNameIds.ps_filter_warm_eighties));
    filterList.add(new ImageFilterItem("imgly_lut_evening", FilterNameIds.ps_filter_warm_evening));
    filterList.add(new ImageFilterItem("imgly_lut_k2", FilterNameIds.ps_filter_warm_k2));
    filterList.add(new ImageFilterItem("imgly_lut_nogreen", FilterNameIds.ps_filter_warm_nogreen));

    // The legacy ids follow their folder order, except that cottoncandy sits after colorful and
    // highcarb comes before highcontrast.
    filterList.add(new ImageFilterItem("imgly_lut_ancient", FilterNameIds.ps_filter_legacy_ancient));
    filterList.add(new ImageFilterItem("imgly_lut_classic", FilterNameIds.ps_filter_legacy_classic));
    filterList.add(new ImageFilterItem("imgly_lut_colorful", FilterNameIds.ps_filter_legacy_colorful));
    filterList.add(new ImageFilterItem("imgly_lut_cottoncandy", FilterNameIds.ps_filter_legacy_cottoncandy));
    filterList.add(new ImageFilterItem("imgly_lut_creamy", FilterNameIds.ps_filter_legacy_creamy));
    filterList.add(new ImageFilterItem("imgly_lut_fixie", FilterNameIds.ps_filter_legacy_fixie));
    filterList.add(new ImageFilterItem("imgly_lut_food", FilterNameIds.ps_filter_legacy_food));
    filterList.add(new ImageFilterItem("imgly_lut_fridge", FilterNameIds.ps_filter_legacy_fridge));
    filterList.add(new ImageFilterItem("imgly_lut_clam", FilterNameIds.ps_filter_legacy_clam));
    filterList.add(new ImageFilterItem("imgly_lut_gobblin", FilterNameIds.ps_filter_legacy_gobblin));
    filterList.add(new ImageFilterItem("imgly_lut_highcarb", FilterNameIds.ps_filter_legacy_highcarb));
    filterList.add(
      new ImageFilterItem("imgly_lut_highcontrast", FilterNameIds.ps_filter_legacy_highcontrast)
    );
    filterList.add(new ImageFilterItem("imgly_lut_k1", FilterNameIds.ps_filter_legacy_k1));
    filterList.add(new ImageFilterItem("imgly_lut_k6", FilterNameIds.ps_filter_legacy_k6));
    filterList.add(new ImageFilterItem("imgly_lut_keen", FilterNameIds.ps_filter_legacy_keen));
    filterList.add(new ImageFilterItem("imgly_lut_lomo", FilterNameIds.ps_filter_legacy_lomo));
    filterList.add(new ImageFilterItem("imgly_lut_lomo100", FilterNameIds.ps_filter_legacy_lomo100));
    filterList.add(new ImageFilterItem("imgly_lut_lucid", FilterNameIds.ps_filter_legacy_lucid));
    filterList.add(new ImageFilterItem("imgly_lut_mellow", FilterNameIds.ps_filter_legacy_mellow));
    filterList.add(new ImageFilterItem("imgly_lut_neat", FilterNameIds.ps_filter_legacy_neat));
    filterList.add(new ImageFilterItem("imgly_lut_pale", FilterNameIds.ps_filter_legacy_pale));
    filterList.add(new ImageFilterItem("imgly_lut_pitched", FilterNameIds.ps_filter_legacy_pitched));
    filterList.add(new ImageFilterItem("imgly_lut_polasx", FilterNameIds.ps_filter_legacy_polasx));
    filterList.add(new ImageFilterItem("imgly_lut_pro400", FilterNameIds.ps_filter_legacy_pro400));
    filterList.add(new ImageFilterItem("imgly_lut_quozi", FilterNameIds.ps_filter_legacy_quozi));
    filterList.add(new ImageFilterItem("imgly_lut_settled", FilterNameIds.ps_filter_legacy_settled));
    filterList.add(new ImageFilterItem("imgly_lut_seventies", FilterNameIds.ps_filter_legacy_seventies));
    filterList.add(new ImageFilterItem("imgly_lut_soft", FilterNameIds.ps_filter_legacy_soft));
    filterList.add(new ImageFilterItem("imgly_lut_steel", FilterNameIds.ps_filter_legacy_steel));
    filterList.add(new ImageFilterItem("imgly_lut_summer", FilterNameIds.ps_filter_legacy_summer));
    filterList.add(new ImageFilterItem("imgly_lut_tender", FilterNameIds.ps_filter_legacy_tender));
    filterList.add(new ImageFilterItem("imgly_lut_twilight", FilterNameIds.ps_filter_legacy_twilight));

    // Returns 70 items: the no-filter item plus 8 duotone, 7 black-and-white, 5 vintage, 6 smooth,
    // 6 cold, 5 warm and 32 legacy, in the add order above.
    return filterList;
  }
}
