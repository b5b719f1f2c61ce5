package org.ralteto.tjc_ia.core;

/**
 * One hymn of R.array.EnglishHymnTitle. hymnId is its number as text ("12"), which names its sheet
 * (en_dir + "12.pdf") and its audio (raw "v12"); index is its place in the full hymn list.
 */
public class Hymn
{
	public String	title;
	public String	hymnId;
	public int		index;

	public Hymn(String title, String hymnId, int index) {
		this.title = title;
		this.hymnId = hymnId;
		this.index = index;
	}

	public String getTitle() {
		return title;
	}

	public String getHymnId() {
		return hymnId;
	}

	/**
	 * The place in the full hymn list, which HymnsActivity sends as "Position".
	 */
	public int getIndex() {
		return index;
	}
}
