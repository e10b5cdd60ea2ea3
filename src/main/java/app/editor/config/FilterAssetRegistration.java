/*
 * Fills the filter asset map of a holder's AssetConfig with the default filter, followed by preset
 * filter objects. Unlike the tool registration classes it has no static block, so loading it
 * through ClassPreloader registers nothing. Filters are added only when
 * SettingsInitializer.configure calls register with a SettingsHolder. Because the map is reached
 * through that holder's AssetConfig, the filters belong to that holder's settings rather than to
 * the static UiState registry the tool classes use.
 */
package app.editor.config;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

import app.events.SettingsHolder;
import assets.AssetMap;
import filter.FilterAsset;

import presets.FilterPreset01;
import presets.FilterPreset02;
import presets.FilterPreset03;
import presets.FilterPreset04;
import presets.FilterPreset05;
import presets.FilterPreset06;
import presets.FilterPreset07;
import presets.FilterPreset08;
import presets.FilterPreset09;
import presets.FilterPreset10;
import presets.FilterPreset11;
import presets.FilterPreset12;
import presets.FilterPreset13;
import presets.FilterPreset14;
import presets.FilterPreset15;
import presets.FilterPreset16;
import presets.FilterPreset17;
import presets.FilterPreset18;
import presets.FilterPreset19;
import presets.FilterPreset20;
import presets.FilterPreset21;
import presets.FilterPreset22;
import presets.FilterPreset23;
import presets.FilterPreset24;
import presets.FilterPreset25;
import presets.FilterPreset26;
import presets.FilterPreset29;
import presets.FilterPreset30;
import presets.FilterPreset31;
import presets.FilterPreset32;
import presets.FilterPreset33;
import presets.FilterPreset34;
import presets.FilterPreset35;
import presets.FilterPreset36;
import presets.FilterPreset37;
import presets.FilterPreset38;
import presets.FilterPreset39;
import presets.FilterPreset40;
import presets.FilterPreset41;
import presets.FilterPreset42;
import presets.FilterPreset43;
import presets.FilterPreset44;
import presets.FilterPreset45;
import presets.FilterPreset46;
import presets.FilterPreset47;
import presets.FilterPreset48;
import presets.FilterPreset49;
import presets.FilterPreset50;
import presets.FilterPreset51;
import presets.FilterPreset52;
import presets.FilterPreset53;
import presets.FilterPreset54;
import presets.FilterPreset55;
import presets.FilterPreset56;
import presets.FilterPreset57;
import presets.FilterPreset58;
import presets.FilterPreset59;
import presets.FilterPreset60;
import presets.FilterPreset61;
import presets.FilterPreset62;
import presets.FilterPreset63;
import presets.FilterPreset64;
import presets.FilterPreset65;
import presets.FilterPreset67;
import presets.FilterPreset68;
import presets.FilterPreset69;

/**
 * Here are the current default filters registered.
 */
public abstract class FilterAssetRegistration {

  /**
   * Expects a non-null SettingsHolder; a null holder throws a NullPointerException at getConfig,
   * before anything is added. Each call builds new preset instances, so a second call on the same
   * holder hands the map a second set of objects. What becomes of them depends on AssetMap.add.
   */
  public static void register(SettingsHolder settingsHolder) {
    // Fetches the map for FilterAsset.class from this holder's AssetConfig, creating it if absent;
    // every add call below goes into this one map.
    AssetMap<FilterAsset> filters = settingsHolder.getConfig(AssetConfig.class)
      .getOrCreateAssetMap(FilterAsset.class);
    // The shared DEFAULT_FILTER constant goes in first, ahead of every preset. It is the only
    // entry here that is not a freshly created object.
    filters.add(FilterAsset.DEFAULT_FILTER);

    // From here on there are 69 preset entries, one new object each, added in source order; with
    // the default filter the map receives 70 additions in total.
    filters.add(new FilterPreset01());
    filters.add(new FilterPreset02());
    filters.add(new FilterPreset03());
    filters.add(new FilterPreset04());
    filters.add(new FilterPreset05());
    filters.add(new FilterPreset06());
    filters.add(new FilterPreset07());
    filters.add(new FilterPreset08());

    filters.add(new FilterPreset09());
    filters.add(new FilterPreset10());
    filters.add(new FilterPreset11());
    filters.add(new FilterPreset12());
    filters.add(new FilterPreset13());
    filters.add(new FilterPreset14());
    filters.add(new FilterPreset15());
    filters.add(new FilterPreset16());
    filters.add(new FilterPreset17());
    filters.add(new FilterPreset18());
    filters.add(new FilterPreset19());
    filters.add(new FilterPreset20());
    filters.add(new FilterPreset21());
    filters.add(new FilterPreset22());
    filters.add(new FilterPreset23());
    filters.add(new FilterPreset24());
    filters.add(new FilterPreset25());
    filters.add(new FilterPreset26());
    // These two entries come from the app.filter.presets package, written with their full package
    // path, and sit between FilterPreset26 and FilterPreset29 in the sequence.
    filters.add(new app.filter.presets.FallLutFilter());
    filters.add(new app.filter.presets.FixieLutFilter());
    filters.add(new FilterPreset29());
    filters.add(new FilterPreset30());
    filters.add(new FilterPreset31());
    filters.add(new FilterPreset32());
    filters.add(new FilterPreset33());
    filters.add(new FilterPreset34());
    filters.add(new FilterPreset35());
    filters.add(new FilterPreset36());
    filters.add(new FilterPreset37());
    filters.add(new FilterPreset38());
    filters.add(new FilterPreset39());
    filters.add(new FilterPreset40());
    filters.add(new FilterPreset41());
    filters.add(new FilterPreset42());
    filters.add(new FilterPreset43());
    filters.add(new FilterPreset44());
    filters.add(new FilterPreset45());
    filters.add(new FilterPreset46());
    filters.add(new FilterPreset47());
    filters.add(new FilterPreset48());
    filters.add(new FilterPreset49());
    filters.add(new FilterPreset50());
    filters.add(new FilterPreset51());
    filters.add(new FilterPreset52());
    filters.add(new FilterPreset53());
    filters.add(new FilterPreset54());
    filters.add(new FilterPreset55());
    filters.add(new FilterPreset56());
    filters.add(new FilterPreset57());
    filters.add(new FilterPreset58());
    filters.add(new FilterPreset59());
    filters.add(new FilterPreset60());
    filters.add(new FilterPreset61());
    filters.add(new FilterPreset62());
    filters.add(new FilterPreset63());
    filters.add(new FilterPreset64());
    filters.add(new FilterPreset65());
    // FilterPreset66 is named by its full package path instead of an import, but it comes from the
    // same presets package as its neighbours.
    filters.add(new presets.FilterPreset66());
    filters.add(new FilterPreset67());
    filters.add(new FilterPreset68());
    filters.add(new FilterPreset69());
  }
}
