package com.valmero.paskr;

/**
 * The filing cabinet's daily logs drawer (Filing_List, "type"="5"): Filing_Display's flat
 * document list, asked of the filing-cabinet endpoint with this type. The answer has
 * Filing_Display's keys: {"type": title, "data": [{"description": {"value": label, "link":
 * document url}}]}; a tap opens the log in the image or PDF viewer.
 */
public class Filing_DailyLogs extends Filing_Display {
}
