package com.valmero.paskr;

/**
 * The filing cabinet's RFIs drawer (Filing_List, "type"="18"): Filing_Display's flat document
 * list, asked of the filing-cabinet endpoint with this type. The answer has Filing_Display's keys:
 * {"type": title, "data": [{"description": {"value": label, "link": document url}}]}; a tap opens
 * the document in the image or PDF viewer.
 */
public class Filing_DisplayRFI extends Filing_Display {
}
