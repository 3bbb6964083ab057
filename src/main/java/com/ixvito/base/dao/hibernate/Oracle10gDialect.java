/*
 * Hibernate Oracle 10g dialect that renders boolean literals as the characters Y and N, logging
 * each conversion at debug level.
 */
package com.ixvito.base.dao.hibernate;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

public class Oracle10gDialect extends org.hibernate.dialect.Oracle10gDialect {
    private static final Logger log = LoggerFactory.getLogger(Oracle10gDialect.class);

    @SuppressWarnings("deprecation")
    @Override
    public String toBooleanValueString(boolean bool) {
        log.debug("boolean value={}", bool);
        return bool ? "Y" : "N";
    }

}
