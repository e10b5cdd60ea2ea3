package editor.model

/**
 * The source a temporary asset came from (AssetDefinition.flagAsTemporary); AssetConfig keeps
 * them by asset id in its resolver map.
 */
interface AssetLookup
