/*
 * Replaces Filing_Display's data load: it fills the item and url lists from the two extras and
 * then shows the list. Both extras must be present, since addAll throws on null, and the lists
 * must be the same length so labels and links pair up.
 */
package com.valmero.paskr;

/**
 * A submittal item's documents, handed over by Filing_DisplaySubmittal: "items" (labels; [0] the
 * item, then its attachments) and "urls" (the matching links). Listed and opened as
 * Filing_Display opens its documents: jpg/png/gif in the image viewer, other links probed for
 * their length and opened in the image or PDF viewer.
 */
public class Filing_SubmittalAttachments extends Filing_Display {

	/** The documents come from the extras, not from the server. */
	@Override
	public void GetDataFromServer() {
		textTopTitle.setText("Submittal Attachments");
		arrayItems.addAll(getIntent().getStringArrayListExtra("items"));
		arrayUrl.addAll(getIntent().getStringArrayListExtra("urls"));
		showListView();
	}
}
