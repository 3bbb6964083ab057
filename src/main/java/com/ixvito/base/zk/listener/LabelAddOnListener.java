/*
 * Registers label add-on bundles with Labels at web app start: two built-in base names first, then
 * any listed in the LabelAddOnBaseNames preference, in that order.
 */
package com.ixvito.base.zk.listener;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.CollectionUtils;
import com.ixvito.base.zk.util.Labels;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.util.WebAppInit;

public class LabelAddOnListener implements WebAppInit {
	private static final Logger log = LoggerFactory.getLogger(LabelAddOnListener.class);
	
	public void init(WebApp webapp) throws Exception {
		addAll(webapp);
	}

	/**
	 * 將LabelAddOn註冊
	 */
	private static void addAll(WebApp webapp) {
		List<String> baseNameList = new ArrayList<String>();

		baseNameList.add("com/ixvito/base/conf/base-label");
		baseNameList.add("com/ixvito/base/multilang/zk/zul/multilang-label");

		String baseNames = webapp.getConfiguration().getPreference("LabelAddOnBaseNames", null);
		log.debug("baseNames=[{}]", baseNames);
		if (baseNames != null) {
			// Entries are split on commas without trimming, so "a, b" adds "a" and " b"; with no
			// preference set only the two built-in names are registered.
			CollectionUtils.addAll(baseNameList, baseNames.split(",", -1));
		}
		for (String baseName : baseNameList) {
			Labels.addLabelAddOn(baseName);
		}
		log.debug("register completed");
	}	
}
