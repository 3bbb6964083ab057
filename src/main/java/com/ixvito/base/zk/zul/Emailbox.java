/*
 * A text box that rejects non-empty values not matching a simple e-mail pattern. The server checks
 * in validate, and the pattern and localized message are also rendered for the client. Null or
 * empty values skip the pattern and go straight to superclass validation.
 */
package com.ixvito.base.zk.zul;

import com.ixvito.base.util.StringUtils;
import com.ixvito.base.zk.util.Labels;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.sys.ContentRenderer;

public class Emailbox extends Textbox {
	private static final String regExpStr = "^[\\w.\\-_]+@[\\w.\\-_]+\\.[a-zA-Z]+$";
	private static final Pattern pattern = Pattern.compile(regExpStr);

	public Emailbox() {
		super();
	}

	public Emailbox(String value) throws WrongValueException {
		super(value);
	}

	@Override
	protected void validate(Object value) throws WrongValueException {
		if (!StringUtils.isEmpty((String) value)) {
			Matcher m = pattern.matcher(value.toString());
			if (!m.matches())
				throw new WrongValueException(this, Labels.getLabel("base.msg.unMatchEmailPattern"));
		}
		super.validate(value);
	}
	
	@Override
	protected void renderProperties(ContentRenderer renderer) throws IOException {
		super.renderProperties(renderer);
		render(renderer, "regExpStr", regExpStr);
		render(renderer, "localMsg", Labels.getLabel("base.msg.unMatchEmailPattern"));
	}
}
