/*
 * Opens a store page for the link held in a string resource, picking Amazon, an alternate store or
 * Google Play by checking MarketLinkHelper's availability flags in that order.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market103851 {
	
	public void runIntent(Context con)
	{
		Resources res = con.getApplicationContext().getResources();
		String link = res.getString(R.string.Market103851_sublink);

		if (MarketLinkHelper.isAmazonMarketAvailable())
		{
			String amazonApp = MarketLinkHelper.getAmazonAppId(link);

			// An empty Amazon id shows a toast instead of opening anything.
			if (amazonApp.length() > 0 )
			{
				MarketLinkHelper.openLink(con, "amzn://apps/" + amazonApp, "http://www.amazon.com/gp/mas/dl/" + amazonApp);
			} 
			else
			{
				Toast.makeText(con, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
		else if (MarketLinkHelper.isAlternateStoreAvailable())
		{
	String storeLink = MarketLinkHelper.resolveStoreLink(con, link);

			// A null or empty resolved link does nothing, with no message.
			if (storeLink != null && !storeLink.equals("")) {	
				MarketLinkHelper.openLink(con, storeLink, storeLink);
			}
		}
		else
		{
			MarketLinkHelper.openLink(con, "market://" + link,
					link.startsWith("details?") || link.startsWith("developer?")
					? "http://play.google.com/store/apps/" + link 
					: "http://play.google.com/store/" + link);
		} 
	}

}
