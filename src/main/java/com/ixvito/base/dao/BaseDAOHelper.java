/*
 * Creates BaseDAOFactory instances by reflection and caches them in a static map keyed by class
 * name. The public generateDAOFactory(Class) builds a factory class name from the caller's system
 * package plus defaultClass, then delegates to the string overload. That overload tries the thread
 * context class loader, falls back to Class.forName, then instantiates and caches the class. The
 * result is stored under both the factory class name and the caller's class name, so callers that
 * resolve to the same prefix share one instance. The overload taking a SessionScope caches per
 * scope instead and injects the scope through BaseDAOFactoryImpl's private setSessionScope.
 */
package com.ixvito.base.dao;

import com.ixvito.base.dao.hibernate.BaseDAOFactoryImpl;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.ClassUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Title:BaseDAOHelper.java
 * </p>
 *
 * <p>
 * Description: 创建DAFactory实例的工厂类
 * </p>
 *
 */
public class BaseDAOHelper {

    /** logger */
    private static final Logger log = LoggerFactory.getLogger(BaseDAOHelper.class);

    /**
     * 保存属于模块的生成的BaseDAOFactory
     */
    private static Map<String,BaseDAOFactory> factoryInstances = new HashMap<String,BaseDAOFactory>();

    /**
     * Joined to the package prefix with no separator added, so a prefix a.b. yields
     * a.b.dao.hibernate.DAOFactoryImpl.
     */
    private final static String defaultClass = "dao.hibernate.DAOFactoryImpl";

    /**
     * 获取指定类名的BaseDAOFactory
     *
     * @return 返回DAOFactory实例
     */
    private static synchronized BaseDAOFactory generateDAOFactory(final String daoFactoryClass) {
        // 如果已经初始化，则直接返回
        if (factoryInstances.containsKey(daoFactoryClass)) {
            return factoryInstances.get(daoFactoryClass);
        }

        BaseDAOFactory factory = null;
        try {
            Class clazz = null;
            try {
                // A Throwable from the context loader is swallowed so that Class.forName below
                // gets a chance with this class's own loader.
                ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
                if (contextClassLoader != null) {
                    clazz = contextClassLoader.loadClass(daoFactoryClass);
                }
            } catch (Throwable ex) {
                //ignore
            }
            if (clazz == null) {
                clazz = Class.forName(daoFactoryClass);
            }
            // newInstance needs an accessible no-argument constructor; a class that is not a
            // BaseDAOFactory fails the cast and is wrapped by handleException.
            factory = (BaseDAOFactory) clazz.newInstance();
            // Cached only after a successful creation, so a name that failed is retried on the
            // next call.
            factoryInstances.put(daoFactoryClass, factory);
        } catch (Exception e) {
            handleException(e);
        }
        return factory;
    }

    /**
     * 根据指定类的模块路径创建BaseDAOFactory
     *
     * @return 返回DAOFactory实例
     */
    public static synchronized BaseDAOFactory generateDAOFactory(Class clazz) {
        BaseDAOFactory factory = factoryInstances.get(clazz.getName());
        if (factory != null) {
            return factory;
        }

        String useClass = null;
        try {
            useClass = ClassUtils.getSystemPackageName(clazz, '.') + defaultClass;
        }
        catch (RuntimeException e) {
            log.error(e);
            throw e;
        }
        // Reentrant call into the synchronized string overload; caching under the caller's name
        // lets its next call skip package resolution.
        factory = generateDAOFactory(useClass);

        factoryInstances.put(clazz.getName(), factory);
        return factory;
    }

    /**
     * 生成指定类的模块路径的BaseDAOFactory
     *
     * @return 返回DAOFactory实例
     */
    private static BaseDAOFactory generateDAOFactory(Class clazz, SessionScope sessionScope) {
        BaseDAOFactory factory = null;

        String useClass = null;
        try {
            // Locking the scope makes lookup and creation atomic, so two threads sharing a scope
            // get one factory.
            synchronized (sessionScope) {
                factory = sessionScope.getDAOF(clazz);
                if (factory != null) {
                    return factory;
                }
                useClass = ClassUtils.getSystemPackageName(clazz, '.') + defaultClass;

                Class<BaseDAOFactory> daoClass = null;
                try {
                    ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
                    if (contextClassLoader != null) {
                        daoClass = (Class<BaseDAOFactory>) contextClassLoader.loadClass(useClass);
                    }
                } catch (Throwable ex) {
                    //ignore
                }
                if (daoClass == null) {
                    daoClass = (Class<BaseDAOFactory>) Class.forName(useClass);
                }
                factory = daoClass.newInstance();
                // The instance must be a BaseDAOFactoryImpl or a subclass; setSessionScope is
                // private, so it is reached by reflection on the declaring class.
                BaseDAOFactoryImpl bdao = (BaseDAOFactoryImpl) factory;
                Method m = BaseDAOFactoryImpl.class.getDeclaredMethod("setSessionScope", SessionScope.class);
                m.setAccessible(true);
                m.invoke(bdao, sessionScope);
                sessionScope.addDAOF(clazz, factory);
            }
        } catch (Exception e) {
            handleException(e);
        }
        return factory;
    }

    /**
     * Always throws: runtime exceptions pass through unchanged and checked ones are wrapped, so a
     * failure never yields a null factory to callers.
     */
    private static void handleException(Exception ex) {
        log.error(ex, "Error occured when initial the dao factory!");
        if (ex instanceof RuntimeException) {
            throw (RuntimeException) ex;
        }
        else {
            throw new RuntimeException(ex);
        }
    }

}
