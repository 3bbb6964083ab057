/*
 * Runs SQL against a DataSource looked up by name through JNDI and turns result rows into MapBean
 * objects. Each DAO resolves a scope: either one fixed at construction or a Scope shared by the
 * current thread. Connections are then cached per scope and data source name in static maps, along
 * with a reverse map from connection to scope. Every public operation funnels through _execute,
 * which turns named SQL into positional SQL via SqlHelper, prepares a statement on the scope's
 * connection, binds values with setParams and runs it; toList then builds beans and optionally
 * narrows column types. Connections keep auto-commit off and stay open until one of the close
 * methods rolls them back and closes them, so work has to be committed before that.
 */
package com.ixvito.base.sql;

import com.ixvito.base.bean.MapBean;
import com.ixvito.base.conf.BaseConf;
import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;
import com.ixvito.base.util.IOUtils;
import com.ixvito.base.util.ObjectUtils;
import com.ixvito.base.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * <p>Data access helper. Connections are cached per scope and run with auto-commit off,
 * so data changes need to be committed or rolled back through this DAO.</p>
 **/
public class DAO {
	
	/**
	 * Three loggers: log traces connection counts and closing, beanLog writes per-column detail
	 * for each row read, and sqllog records statements, row counts and warnings.
	 */
	private static final Logger log = LoggerFactory.getLogger(DAO.class.getName()+"Real");
	private static final Logger beanLog = LoggerFactory.getLogger(DAO.class.getName()+"BeanLog");
	private static final Logger sqllog = LoggerFactory.getLogger(DAO.class);
	
	/**
	 * DataSources by name, filled the first time a DAO is built for a name and shared across
	 * threads afterwards.
	 */
	private static final Map<String,DataSource> dses = new Hashtable<String,DataSource>();
	
	
	/**
	 * Scope key to a map of data source name to connection; a key is a Scope, or the current
	 * Thread in the fallback path of closeThreadLocalConnections.
	 */
	private static final Map<Object, Map<String, Connection>> scopeConns = new Hashtable<Object, Map<String, Connection>>();
	/**
	 * Reverse of scopeConns; its key count is the open connection total that logConnCount reports.
	 */
	private static final Map<Connection,Object> cn2Scope = new Hashtable<Connection,Object>();
	
	/**
	 * Every Scope created on this thread, kept so closeThreadLocalConnections can close each of
	 * them.
	 */
	private static final ThreadLocal<List<Scope>> threadScope=new ThreadLocal<List<Scope>>();
	
	
	/**
	 * Database kinds that decide the paging SQL and the out-parameter type for cursors; 0 in
	 * dbType means neither was recognised.
	 */
	private static final int DBTYPE_ORACLE=1;
	private static final int DBTYPE_EDB=2;
	
	/**
	 * Null when built through the public constructor, in which case the thread's shared Scope is
	 * used instead.
	 */
	private final Object scope;
	private final String dsName;
	private DataSource ds;
	/**
	 * Detected from the database product name the first time this DAO obtains a connection.
	 */
	private int dbType=0;
	
	/**
	 * The thread's current Scope, reused by every DAO on the thread that has no explicit scope.
	 */
	private static final ThreadLocal<Object> tmpScope=new ThreadLocal<Object>();
	
	public DAO(String dsName) throws SQLException{
		this(dsName,null);
	}
	
	/**
	 * On the first lookup of a name, the DataSource is cached and a connection is opened at once,
	 * so a bad name fails here and dbType is set early; a NamingException is wrapped in
	 * SQLException.
	 */
	private DAO(String dsName,Scope scope) throws SQLException{
		this.dsName=dsName;
		this.scope=scope;
		ds=dses.get(dsName);
		if(ds==null){
			try {
				Context ctx = new InitialContext();
				ds = (DataSource)ctx.lookup("java:/comp/env/" + dsName);
			} catch (NamingException e) {
				throw new SQLException(e);
			}
			dses.put(dsName,ds);
			
			getConn();
		}
	}
	
	private static int getCurrCnCount(){
		return cn2Scope.keySet().size();
	}
	
	private static void logConnCount(){
		if(log.isDebugEnabled()){
			log.debug("connection count={}",getCurrCnCount());
		}
	}
	
	/**
	 * Resolution order is explicit scope, then the thread's current Scope, then a new Scope that
	 * is recorded in both thread locals, so later DAOs on the same thread share it.
	 */
	private Object getCurrScope(){
		if(this.scope != null){
			return this.scope;
		}
		
		Object scope=tmpScope.get();
		
		if(scope != null){
			return scope;
		}
		
		scope = new Scope();
		
		List<Scope> scopes = threadScope.get();
		
		if(scopes==null){
			scopes=new ArrayList<Scope>();
			threadScope.set(scopes);
		}
		
		scopes.add((Scope)scope);
		tmpScope.set(scope);
		
		return scope;
	}
	
	/**
	 * Returns the scope's connection for dsName, replacing a missing or closed one with a fresh
	 * connection from the DataSource and recording it in both maps.
	 */
	private Connection getConn() throws SQLException{
		
		Connection cn=null;
		
		Object scope=getCurrScope();
		
		Map<String, Connection> cached = scopeConns.get(scope);
		
		if(cached == null){
			cached = new HashMap<String, Connection>();
			scopeConns.put(scope,cached);
		} else {
			cn = cached.get(dsName);
		}
		
		if(cn == null || cn.isClosed()) {
			// A closed connection is dropped from the reverse map so the logged count does not
			// include it.
			if(cn!=null && cn.isClosed()){
				synchronized(scope) {
					cn2Scope.remove(cn);
				}
			}
			
			cn = ds.getConnection();
			
			cached.put(dsName, cn);
			
			cn2Scope.put(cn, scope);
			
			logConnCount();
		}
		
		// Checked on every call, so even a cached connection runs with auto-commit off and changes
		// wait for commit.
		if(cn.getAutoCommit()){
			cn.setAutoCommit(false);
		}
		
		// For example, a product name of "Oracle" gives DBTYPE_ORACLE. Any unrecognised name
		// leaves dbType at 0, and detection runs again on the next call.
		if(dbType==0){
			DatabaseMetaData meta = cn.getMetaData();
			String dbName = meta.getDatabaseProductName();
			
			log.debug("DB is {}",dbName);
			
			if("Oracle".equalsIgnoreCase(dbName)){
				dbType = DBTYPE_ORACLE;
			}else if("EnterpriseDB".equalsIgnoreCase(dbName)){
				dbType = DBTYPE_EDB;
			}
		}
		
		return cn;
	}
	
	
	/**
	 * Acts on whatever connection getConn returns for this scope and data source name.
	 */
	public void commit() throws SQLException{
		Connection cn = getConn();
		cn.commit();
	}
	
	/**
	 * Returns the failure instead of throwing it, and null on success, so callers can roll back in
	 * cleanup code without a try block.
	 */
	public SQLException rollback(){
		try {			
			Connection cn = getConn();
			cn.rollback();
			return null;
		} catch (SQLException e) {
			sqllog.warn(e.getLocalizedMessage());
			e.printStackTrace();
			return e;
		}
	}
	
	
	/**
	 * Closes every Scope this thread created. If the thread never created one, it treats the
	 * Thread object itself as the scope key.
	 */
	public static void closeThreadLocalConnections(){
		//close scope's connection
		List<Scope> scopes=threadScope.get();
		
		if(scopes != null){
			for(Scope scope : scopes){
				if(scope != null){
					closeScopeConnections0(scope,true);
				}
			}
		}else{
			//close current thread's connection
			closeScopeConnections0(Thread.currentThread(),true);
		}
		
	}
	
	static void closeScopeConnections(Scope scope){
		closeScopeConnections0(scope, true);
	}
	
	/**
	 * Skips a Scope that is marked in use by a running _execute. Otherwise each connection is
	 * rolled back, with errors ignored, and then closed.
	 */
	private static void closeScopeConnections0(Object scope,final boolean doLog){	
		if(scope instanceof Scope){
			Scope scp=(Scope)scope;
			
			if(scp.isUsing()){
				log.debug("connection is using");
				return;
			}
		}
		
		Map<String, Connection> cached = scopeConns.get(scope);
		
		if(cached != null){
			Set<String> cachedConns = cached.keySet();
			
			log.debug("closing {} connections,count={} (all:{})",scope.getClass().getSimpleName(),cachedConns.size(),getCurrCnCount());
			
			Map<String, Connection> unClosedCn=new HashMap<String, Connection>();
			
			for(String key:cachedConns){
				Connection conn = cached.get(key);
				
				if(conn!=null){
					cn2Scope.remove(conn);///remove it immediately
					try{
						if(!conn.isClosed()){
							try{
								// Rolling back first discards uncommitted work explicitly instead
								// of leaving it to the driver's close behaviour.
								conn.rollback();
							}catch(Exception ignore){
							}finally{
								conn.close();
							}
						}
					}catch(Exception e){
						log.error(e);
						try {
							if(!conn.isClosed()) {
								// A connection that failed to close but is still open goes back
								// into both maps under its key, so a later close call can retry
								// it.
								cn2Scope.put(conn,scope);
								unClosedCn.put(key, conn);
							}
						} catch (SQLException e1) {
							log.error(e1);
						}
					}
				}
			}
			// The whole entry is removed first, then re-added holding only the connections that
			// stayed open.
			scopeConns.remove(scope);
			
			if(unClosedCn.size()!=0){
				scopeConns.put(scope, unClosedCn);
			}
		}else{
			log.debug("there are no connections in this {}. (all:{})",scope.getClass().getSimpleName(), getCurrCnCount());
		}
		
		logConnCount();
	}
	
	/**
	 * Applies to every scope of every thread, not just the caller's.
	 */
	public static void closeAllConnections(){
		log.debug("Close all connections");
		
		//iterate over a copy, closing removes entries from scopeConns
		for(Object scope:new ArrayList<Object>(scopeConns.keySet())){
			closeScopeConnections0(scope,false);
		}
		
		logConnCount();
	}
	
	/**
	 * Trims the SQL and chooses a CallableStatement when SqlHelper recognises a call.
	 */
	private PreparedStatement getPreparedStatement(String sql,boolean isQuery) throws SQLException{		
		sql=SqlHelper.trimSQL(sql);
		
		return getPreparedStatement(sql,SqlHelper.isCall(sql),isQuery,null,null);
	}
	
	/**
	 * Statements are scroll-insensitive so _execute can count rows with last() and beforeFirst().
	 * They are read-only for queries and updatable otherwise.
	 */
	private PreparedStatement getPreparedStatement(String realSql,boolean isCall,boolean isQuery,String sql,List<String> paramIndex) throws SQLException{
		
		Connection cn=getConn();
		
		PreparedStatement ps;
		
		if(isCall){
			ps=cn.prepareCall(realSql,ResultSet.TYPE_SCROLL_INSENSITIVE,isQuery?ResultSet.CONCUR_READ_ONLY:ResultSet.CONCUR_UPDATABLE);
		}else{
			ps=cn.prepareStatement(realSql,ResultSet.TYPE_SCROLL_INSENSITIVE,isQuery?ResultSet.CONCUR_READ_ONLY:ResultSet.CONCUR_UPDATABLE);
		}
		
		return ps;
	}
	
	/**
	 * Binds placeholder i+1 from the i-th name in sqlParamIndex. It returns the 1-based positions
	 * registered as out parameters, in order.
	 */
	private static List<Integer> setParams(int dbType,PreparedStatement ps,boolean isCall,List<String> sqlParamIndex,Map inputParameters) throws SQLException{
		
		CallableStatement cs=(CallableStatement) (isCall ? ps : null);
		
		List<Integer> outIndexes=new ArrayList<Integer>();
		
		for(int i=0;i<sqlParamIndex.size();i++){
			String param=sqlParamIndex.get(i);
			
			Object key;
			// An all-digit name that is absent as a String key is looked up as an Integer; for
			// example, ":1" with a map holding Integer 1 reads that entry.
			if(param!=null && !inputParameters.containsKey(param) && param.matches("^\\d+$")){
				key=Integer.valueOf(param);
			}else{
				key=param;
			}
			
			Object value=inputParameters.get(key);
			
			//a Class value on a call marks an out parameter of that type
			if(isCall && (value instanceof Class)){
				int sqlType;
				// A List class requests a cursor. Oracle gets its own type code, and other
				// databases use Types.REF.
				if(value==List.class){
					
					if(dbType==DBTYPE_ORACLE){
						sqlType=-10;//Oracle cursor type
					}else{
						sqlType=Types.REF;
					}
				}else if(value==String.class){
					sqlType=Types.CLOB;
				}else if(value==Integer.class){
					sqlType=Types.INTEGER;
				}else if(value==Long.class){
					sqlType=Types.BIGINT;
				}else if(value==Short.class){
					sqlType=Types.SMALLINT;
				}else if(value==Float.class){
					sqlType=Types.FLOAT;
				}else if(value==Double.class){
					sqlType=Types.DOUBLE;
				}else if(value==BigDecimal.class){
					sqlType=Types.NUMERIC;
				}else if(value==java.util.Date.class){
					sqlType=Types.TIMESTAMP;
				}else if(value==Character.class){
					sqlType=Types.CHAR;
				}else if(value==byte[].class){
					sqlType=Types.BINARY;
				}else{
					sqlType=Types.JAVA_OBJECT;
				}
				
				cs.registerOutParameter(i+1, sqlType);
				
				log.debug("registerOutParameter({},{})",param,sqlType);
				
				// _execute reads out values back by these positions, in this order.
				outIndexes.add(Integer.valueOf(i + 1));	
			}else if(value instanceof String || value instanceof Character){				
				ps.setString(i+1, value.toString());
			}else if(value instanceof Integer){
				ps.setInt(i+1, (Integer)value);
			}else if(value instanceof Long){
				ps.setLong(i+1, (Long)value);
			}else if(value instanceof Double){
				ps.setDouble(i+1, (Double)value);
			}else if(value instanceof Timestamp){
				ps.setTimestamp(i + 1, (Timestamp) value);
			}else if(value instanceof java.util.Date){
				ps.setTimestamp(i + 1, new Timestamp(((java.util.Date)value).getTime()));
			}else if(value instanceof Boolean){	
				if((Boolean)value){
					ps.setString(i + 1, "Y");
				}else{
					ps.setString(i + 1, "N");
				}
			}else if(value instanceof Short){
				ps.setShort(i+1, (Short)value);
			}else if(value instanceof Float){
				ps.setFloat(i+1, (Float)value);
			}else if(value instanceof byte[]){
				ps.setBytes(i+1, (byte[])value);
			}else{
				// Null and any other type go to setObject.
				ps.setObject(i+1, value);
			}
		}
		
		
		return outIndexes;
	}
	
	@SuppressWarnings("rawtypes")
	private <E extends MapBean> List<E> toList(ResultSet rs,boolean autoChangeType,Map colTypes,Class<E> beanType) throws SQLException{
		List<E> datas=new ArrayList<E>();
		ResultSetMetaData meta = rs.getMetaData();
		
		int colCount = meta.getColumnCount();
		
		String[] colNames = new String[colCount];
		
		
		for(int i=1;i<=colCount;i++)
		{
			String colName=meta.getColumnName(i);
			
			//remove duplicated name
			{
				String newName=colName;
				int seq=0;
				for(int j=1;j<i;j++){
					if(ObjectUtils.equals(newName, colNames[j-1])){
						newName=colName+"_"+(++seq);
						j=0;
					}
				}
			
				colNames[i-1]=newName;
			}
		}
		
			
		while(rs.next()){
			
			StringBuilder sb = new StringBuilder();
			
			E bean;
			if(beanType==null){
				bean=(E) new MapBean();
			}else{
				try {
					bean = beanType.newInstance();
				} catch (Exception e) {
					throw new RuntimeException("Cannot create the instance of "+beanType.getSimpleName(), e);
				}
			}
	
			for (int i = 1; i <= colCount; i++) {
				
				String colName=colNames[i-1];
				
				// Drops the row-number column that paging in query adds.
				if("pcck0base_rownum".equalsIgnoreCase(colName)) continue;
				
				
				Object value = rs.getObject(i);
				Object valueBak = value;
				
					
				// Conversion happens only for non-null values with autoChangeType on, so null
				// stays null whatever the requested type.
				if(value != null && autoChangeType){
					Class specifiedType = null;
					
					if(colTypes != null){
						// colTypes keys match column names without regard to case, and the first
						// match wins.
						for(Object key : colTypes.keySet()){
							if(colName.equalsIgnoreCase((String)key)){
								specifiedType = (Class) colTypes.get(key);
								break;
							}
						}
					}
					
					if(specifiedType!=null){
						try{
							//specified Type
							if(Boolean.class == specifiedType
									|| boolean.class == specifiedType){
								// A string is true only when it trims to "Y"; any other text gives
								// false.
								if(valueBak instanceof String){
									value = "Y".equals(StringUtils.trim((String)valueBak));
								}else{
									value = rs.getBoolean(i);
								}
							}else if(Integer.class == specifiedType
									|| int.class == specifiedType){
								value = rs.getInt(i);
							}else if(Long.class == specifiedType
									|| long.class == specifiedType){
								value = rs.getLong(i);
							}else if(Short.class == specifiedType
									|| short.class == specifiedType){
								value = rs.getShort(i);
							}else if(Float.class == specifiedType
									|| float.class == specifiedType){
								value = rs.getFloat(i);
							}else if(Double.class == specifiedType
									|| double.class == specifiedType){
								value = rs.getDouble(i);
							}else if(Character.class == specifiedType
									|| char.class == specifiedType){
								String s=rs.getString(i);
								// A null or empty string becomes a space character rather than
								// failing.
								if(s==null || s.length() <= 0){
									value = ' ';
								}else {
									value = s.charAt(0);
								}								
							}else if(byte[].class == specifiedType){
								Blob blob = rs.getBlob(i);
								value = getBlobData(blob);
							}else if(String.class == specifiedType){
								// A CLOB column is read fully into a String; other columns use
								// getString.
								int colType = meta.getColumnType(i);
								if(colType == Types.CLOB) {
									Clob clob = rs.getClob(i);
									value = getClobData(clob);
								}else{
									value = rs.getString(i);
								}
							}
						}catch(Exception e){
							String msg = StringUtils.format("column={},value={},specified type={}",colName,valueBak,specifiedType);
							throw new RuntimeException(msg,e);
						}
					}else{
						//Not specified Type
						//the class of value will be String,Timestamp,Long,Integer,BigDecimal,Double,Float,Boolean,byte[]				
						
						try{
							int colType = meta.getColumnType(i);
							int precision = meta.getPrecision(i);//data precision or column length
							int scale = meta.getScale(i);//decimal point length
							
							// Example: NUMBER(5) with scale 0 holding 12345 becomes Integer. A
							// precision-10 value of 3000000000 does not fit in int and becomes
							// Long. Precision 0 or above 19 leaves the BigDecimal.
							if(colType == Types.NUMERIC || colType == Types.DECIMAL){
								BigDecimal bd = (BigDecimal) value;
								
								if(precision>0){
									if(scale<=0){//Integer
										BigInteger bi=bd.toBigInteger();
										
										if(precision < 10){
											value=bi.intValue();
										}else if(precision == 10){
											//a 10-digit number may not fit in int,
											//so use long when the int value differs
											int  intValue  = bi.intValue();
											long longValue = bi.longValue();
											
											if(intValue == longValue){
												value = intValue;
											}else{
												value = longValue;
											}
										}else if(precision < 19){
											//long is long enough for fewer than 19 digits
											value=bi.longValue();
										}else if(precision == 19){
											long longValue = bi.longValue();
											// If the truncated long has a different sign from the
											// BigInteger, the value overflowed and stays a
											// BigDecimal.
											if(bi.signum()==Math.signum(longValue)){
												value=longValue;
											}else{
												//data is too big for long.
												//Then, keep it as BigDecimal
												//Do nothing here.
											}
										}
									}else{
										//Double
										Double d = Double.valueOf(bd.toString());
										
										//BigDecimal won't be lost at this point
										//but double have a risk
										
										value=d;
									}
								}								
							}else if(value instanceof java.util.Date && !(value instanceof Timestamp)){
								value = rs.getTimestamp(i);
							}else if(colType == Types.BLOB || colType == Types.BINARY){
								Blob blob = rs.getBlob(i);
								value = getBlobData(blob);
							}else if(colType == Types.CLOB){
								Clob clob = rs.getClob(i);
								value = getClobData(clob);
							}else if((colType == Types.CHAR || colType == Types.VARCHAR) &&
									precision == 1){
								if(ObjectUtils.equalsAny(value, 'Y', "Y")){
									value = true;
								}else if(ObjectUtils.equalsAny(value, 'N', "N")){
									value = false;
								}else if(colType == Types.CHAR && !(value instanceof Character)){
									String s=value.toString();
									if(s.length()==1 && BaseConf.isConvertDBChar1ToChar()){
										value=s.charAt(0);
									}
								}
							}
						}catch(Exception e){
							String msg = StringUtils.format("column={},value={},",colName,valueBak);
							throw new RuntimeException(msg,e);
						}
					}
				}
				
				// Builds one debug line per column; the whole row is logged together once all
				// columns are done.
				if(beanLog.isDebugEnabled()){
					String schema=meta.getSchemaName(i);
					String table=meta.getTableName(i);
					int colType = meta.getColumnType(i);
					String typeName= meta.getColumnTypeName(i);
					String clzName= meta.getColumnClassName(i);
					int precision = meta.getPrecision(i);//data precision or column length
					int scale = meta.getScale(i);//decimal point length
					
					sb.append(colName)
					  .append('=')
					  .append(value)
					  .append('(')
					  .append(value==null?"N/A":value.getClass().getName())
					  .append(',').append(schema).append('.').append(table)
					  .append(',').append(colType)
					  .append(',').append(typeName)
					  .append(',').append(clzName)
					  .append(',');
					
					if(value != null){
						sb.append(value.getClass().getName()).append(',');
					}
					
					sb.append("precision=").append(precision).append(',')
					  .append("scale=").append(scale)					  
					  .append(')')
					  .append("\r\n");
					
				}
					
				//put the value into bean
				bean.putAsInitial(colName, value);
			}
			
			beanLog.debug(sb.toString());
			
			datas.add(bean);
		}
		sqllog.debug("row count:{}",datas.size());
		
		return datas;
	}
	
	/**
	 * Null gives null. A length that fits in an int is read with the 1-based getBytes, and larger
	 * values are streamed.
	 */
	private static byte[] getBlobData(Blob blob) throws SQLException{
		if(blob==null) return null;
		
		byte[] value;
		long size=blob.length();
		
		if(size > Integer.MAX_VALUE) {
			try {
				InputStream in = blob.getBinaryStream();
				value = IOUtils.toByteArray(in);
			} catch (IOException e) {
				throw new SQLException(e);
			}
		}else {
			value = blob.getBytes(1,(int)size);
		}
		
		return value;
	}
	
	/**
	 * Same as getBlobData, but a large value is read through the ASCII stream using the platform
	 * default charset.
	 */
	private static String getClobData(Clob clob) throws SQLException{
		if(clob==null) return null;
		
		String value;
		long size=clob.length();
		
		if(size > Integer.MAX_VALUE) {
			try {
				InputStream in = clob.getAsciiStream();
				InputStreamReader reader = new InputStreamReader(in);
				value = IOUtils.toString(reader);
			} catch (IOException e) {
				throw new SQLException(e);
			}
		}else {
			value=clob.getSubString(1, (int)size);
		}
		
		return value;
	}
	
	/**
	 * A null map is allowed. Otherwise every key must be a String and every value a Class, or
	 * IllegalArgumentException is thrown.
	 */
	private static void checkColTypes(@SuppressWarnings("rawtypes") Map colTypes){
		if(colTypes!=null){
			for(Object key:colTypes.keySet()){
				if(!(key instanceof String)){
					throw new IllegalArgumentException("key of colTypes must be a String (column name)");
				}
				
				Object value=colTypes.get(key);
				if(!(value instanceof Class)){
					throw new IllegalArgumentException("value of colTypes must be a Class (column type)");
				}
			}
		}
	}
	
	/**
	 * -1 for both paging arguments turns paging off.
	 */
	public List<MapBean> query(String sql, Map parameters) throws SQLException{
		return query(sql, parameters, -1, -1,true,null,null);
	}
	
	public List<MapBean> query(String sql, Map parameters, int startRowIndex, int pageSize) throws SQLException{
		return query(sql, parameters, startRowIndex, pageSize,true,null,null);
	}
	@SuppressWarnings("rawtypes")
	public List<MapBean> query(String sql, Map parameters, int startRowIndex, int pageSize,boolean autoChangeType,Map colTypes) throws SQLException{
		return query(sql, parameters, startRowIndex, pageSize,autoChangeType,colTypes,null);
	}
	
	@SuppressWarnings("rawtypes")
	public <E extends MapBean> List<E> query(String sql, Map parameters, int startRowIndex, int pageSize,boolean autoChangeType,Map colTypes,Class<E> beanType) throws SQLException{
		checkColTypes(colTypes);
				
		if(pageSize > 0){
			int endIndex;
			if(startRowIndex < 0){
				throw new IllegalArgumentException("startRowIndex must be positive when pageSize>0.");
			}else{
				endIndex=startRowIndex+pageSize;
				startRowIndex++;
			}
			
			if(dbType != DBTYPE_ORACLE && dbType != DBTYPE_EDB){
				throw new RuntimeException("FW does not support paging in your DB currently.");
			} else {
				sql = "select * from (select rownum as pcck0base_rownum, m.* from (" 
				        + sql 
				        + ") m ) where pcck0base_rownum between "
				        + startRowIndex + " and " + endIndex;
			}
		}
		
		// _execute puts the statement in this map so it stays open while toList reads the rows,
		// and is closed afterwards.
		Map params = new HashMap();
		try{
			ResultSet rs = (ResultSet)_execute("Query", sql, parameters, false, false, params);
			
			List<E> datas = toList(rs,autoChangeType,colTypes,beanType);
			
			return datas;
		}finally{
			try{
				PreparedStatement ps = (PreparedStatement) params.get("ps");
				if(ps!=null){
					ps.close();
				}
			}catch(Exception ignore){}
		}
	}
	
	/**
	 * Delegates with type conversion on and no column type hints.
	 */
	public Object queryUnique(String sql, Map parameters) throws SQLException{
		return queryUnique(sql, parameters, true,null);
	}
	
	@SuppressWarnings("rawtypes")
	public Object queryUnique(String sql, Map parameters,boolean autoChangeType,Map colTypes) throws SQLException{
		checkColTypes(colTypes);
		
		Map params = new HashMap();
		Object rtn;
		try{
			rtn = _execute("Query", sql, parameters, true, true, params);
			
			if(rtn instanceof ResultSet){
				ResultSet rs = (ResultSet)rtn;
				
				List<MapBean> datas = toList(rs,autoChangeType,colTypes,null);
				
				MapBean bean=datas.get(0);
				
				if(bean.size()>1){//multi cols
					rtn = bean;
				}else{//1 col
					rtn = bean.get(0);
				}
			}
		}finally{
			try{
				PreparedStatement ps = (PreparedStatement) params.get("ps");
				if(ps!=null){
					ps.close();
				}
			}catch(Exception ignore){}
		}		
		return rtn;
	}
	
	@SuppressWarnings("rawtypes")
	public <E extends MapBean> E queryUnique(String sql, Map parameters,boolean autoChangeType,Map colTypes,Class<E> beanType) throws SQLException{
		checkColTypes(colTypes);
		
		Map params = new HashMap();
		try{
			Object rtn = _execute("Query", sql, parameters, true, true, params);
			
			if(rtn instanceof ResultSet){
				ResultSet rs = (ResultSet)rtn;
				
				List<E> datas = toList(rs,autoChangeType,colTypes,beanType);
				
				E bean=datas.get(0);
				
				return bean;
			}else{
				return (E) rtn;
			}
		}finally{
			try{
				PreparedStatement ps = (PreparedStatement) params.get("ps");
				if(ps!=null){
					ps.close();
				}
			}catch(Exception ignore){}
		}
	}
	
	/**
	 * Uses Oracle-style nextval from dual syntax. Returns -1 when no row comes back.
	 */
	public long getNextSequence(String sequenceName) throws SQLException{
		String sql = "select "+sequenceName+".nextval from dual";
		Map params = new HashMap();
		try{
			Object rtn = _execute("GetSequence", sql, null, true, false, params);
			
			if(rtn instanceof ResultSet){
				ResultSet rs = (ResultSet)rtn;
				if(rs.next()){
					long seq = rs.getLong(1);
					
					return seq;
				}
			}
		}finally{
			try{
				PreparedStatement ps = (PreparedStatement) params.get("ps");
				if(ps!=null){
					ps.close();
				}
			}catch(Exception ignore){}
		}
		return -1;
	}
	
	
	/**
	 * While it runs, the Scope is marked in use so closing skips it. Names are resolved through
	 * SqlHelper.getRealSql, which returns the positional SQL and the list of parameter names.
	 * SQLExceptions are rethrown with statement context by SqlHelper.getException.
	 */
	private Object _execute(String action,String sql,Map parameters,boolean checkSingleRow,boolean ignoreNotFound,Map params) throws SQLException{
		Object scope=getCurrScope();
		
		if(scope instanceof Scope){
			((Scope)scope).setUsing(true);
		}
		
		String realSql = null;
		List<String> paramIndex = null;
	
		PreparedStatement ps = null;
		try{
			// Only Query and GetSequence run executeQuery; every other action runs executeUpdate
			// unless out parameters are registered.
			boolean isQuery=ObjectUtils.equalsAny(action, "Query","GetSequence");
			
			Object[] sqlInfo=SqlHelper.getRealSql(sql);
			realSql=(String)sqlInfo[0];
			paramIndex=(List<String>)sqlInfo[1];
			
			boolean isCall=SqlHelper.isCall(realSql);
			
			ps = getPreparedStatement(realSql,isCall,isQuery,sql,paramIndex);
			
			if(params!=null)params.put("ps", ps);//the caller closes the statement from this map
			
			
			List<Integer> outIndexes=setParams(this.dbType,ps, isCall, paramIndex,parameters);
			
			Object rtn;
			
			if(outIndexes.isEmpty()){
					if(isQuery){
						ResultSet rs = ps.executeQuery();
						
						// last() moves to the final row and getRow() gives its number, or 0 when
						// empty; beforeFirst() resets the cursor so toList reads from the start.
						if(checkSingleRow){
							rs.last();
							
							int count = rs.getRow();
							
							rs.beforeFirst();
							
							if(count < 1){//not found
								if(ignoreNotFound){
									rs = null;
								}else{
									throw new SQLException("Data not found.");
								}
							}else if(count > 1){//more than one
								throw new SQLException("More than one record.");
							} 
						}
						
						rtn=rs;
					}else{
						int count=ps.executeUpdate();
						
						// create, update and delete pass ignoreNotFound false, so zero affected
						// rows and more than one affected row both throw.
						if(checkSingleRow){
							if(count < 1){
								if(ignoreNotFound){
									//do nothing
								}else {
									throw new SQLException("Data not found.");
								}
							}else if(count > 1){
								throw new SQLException("More than one record.");
							}
						}
						
						rtn=count;
					}
			}else{
				CallableStatement call=(CallableStatement)ps;
				call.execute();
				
				// One out parameter is returned as a bare value. Several are returned as an
				// Object[] in registration order. Clob and Blob values are read into String and
				// byte[], and outside a query a cursor into a List of MapBean, before the statement closes.
				if(outIndexes.size()!=1){
					Object[] rtns=new Object[outIndexes.size()];
					rtn=rtns;
					
					for(int i=0;i<outIndexes.size();i++){
						int idx=outIndexes.get(i).intValue();
						
						rtns[i]=call.getObject(idx);
						
						if(!isQuery && rtns[i] instanceof ResultSet){
							rtns[i] = toList((ResultSet)rtns[i],true,null,null);
						}else if(rtns[i] instanceof Clob){
							Clob clob = (Clob)rtns[i];
							rtns[i] = getClobData(clob);
						}else if(rtns[i] instanceof Blob){
							Blob blob = (Blob)rtns[i];
							rtns[i] = getBlobData(blob);
						}
					}
				}else{
					rtn=call.getObject(outIndexes.get(0).intValue());
					
					if(!isQuery && rtn instanceof ResultSet){
						rtn = toList((ResultSet)rtn,true,null,null);
					}else if(rtn instanceof Clob){
						Clob clob = (Clob)rtn;
						rtn = getClobData(clob);
					}else if(rtn instanceof Blob){
						Blob blob = (Blob)rtn;
						rtn = getBlobData(blob);
					}
				}
			}
			
			if(sqllog.isDebugEnabled()){
				sqllog.debug(SqlHelper.getLogMsg(action, realSql, sql, paramIndex, parameters));
			}
			
			if(checkSingleRow && rtn==null){
				sqllog.debug("Data not found.");
			}
			
			return rtn;
			
		}catch(SQLException e){
			throw SqlHelper.getException(e, action, realSql, sql, paramIndex, parameters);
		}finally{
			// Closed here only when no map was given; otherwise the caller owns the statement.
			try {
				if(params == null && ps != null){
					ps.close();
				}
			} catch (Exception ignore) {}
				
			// Cleared in finally, so a failed statement does not leave its scope marked in use.
			if(scope instanceof Scope){
				((Scope)scope).setUsing(false);
			}
		}
	}

	/**
	 * This does not check the row count, and it returns the update count, a ResultSet, or the out
	 * values, a cursor among them as a List of MapBean.
	 */
	public Object execute(String sql, Map parameters) throws SQLException{
		Map params = new HashMap();
		try{
			return _execute("Execute", sql, parameters, false, true, params);
		}finally{
			try{
				PreparedStatement ps = (PreparedStatement) params.get("ps");
				if(ps!=null){
					ps.close();
				}
			}catch(Exception ignore){}
		}
	}
	
	/**
	 * Same as execute, but runs as a query without a row check.
	 */
	private Object executeQuery(String sql, Map parameters) throws SQLException{
		Map params = new HashMap();
		try{
			return _execute("Query", sql, parameters, false, true, params);
		}finally{
			try{
				PreparedStatement ps = (PreparedStatement) params.get("ps");
				if(ps!=null){
					ps.close();
				}
			}catch(Exception ignore){}
		}
	}
	
	/**
	 * Dirty columns NAME and AGE on table T give "insert into T(NAME,AGE) values(:NAME,:AGE)",
	 * bound from the bean itself. It must insert exactly one row; dirty marks are cleared only
	 * after success.
	 */
	public void create(String table, MapBean bean) throws SQLException{
		StringBuilder sql=new StringBuilder();
		
		String[] dirtyCols=bean.getDirtyColNames();
		
		if(dirtyCols.length==0){
			sqllog.info("Ignore creating duo to no dirty column");
			return;
		}
		
		sql.append("insert into ").append(table).append("(");
		  for(int i=0;i<dirtyCols.length;i++)
		  {
			  String colName=dirtyCols[i];
			  sql.append(colName);
			  
			  if(i<dirtyCols.length-1) 
				  sql.append(',');
		  }
		  sql.append(") values(");
		  for(int i=0;i<dirtyCols.length;i++)
		  {
			  String colName=dirtyCols[i];
			  sql.append(':').append(colName);
			  
			  if(i<dirtyCols.length-1) 
				  sql.append(',');
		  }
		  sql.append(')');
			
		  _execute("Create", sql.toString(), bean, true, false,null);
		  
		  bean.removeDirtyMarks();
	}
	
	/**
	 * Sets only the dirty columns and takes the key values from the bean, giving for example
	 * "update T set NAME=:NAME where ID=:ID". Anything other than one updated row throws, and
	 * dirty marks are kept.
	 */
	public void update(String table, MapBean bean,String ... pkFlds) throws SQLException{
		if(pkFlds==null || pkFlds.length==0){
			throw new IllegalArgumentException("pkFlds required");
		}
		
		String[] dirtyCols=bean.getDirtyColNames();
		
		if(dirtyCols.length==0){
			sqllog.info("Ignore updating duo to no dirty column");
			return;
		}
		
		StringBuilder sql=new StringBuilder();
		
		sql.append("update ").append(table).append(" set ");
		  for(int i=0;i<dirtyCols.length;i++)
		  {
			  if(i>0) sql.append(",");
			  
			  String colName=dirtyCols[i];
			  sql.append(colName).append('=').append(':').append(colName);
		  }
		  
		  sql.append(" where");
		  
		  for(int i=0;i<pkFlds.length;i++){
			  String pk=pkFlds[i];
			  
			  if(i>0){
				  sql.append(" and");
			  }
			  sql.append(' ').append(pk).append('=').append(':').append(pk);
		  }
		
		_execute("Update", sql.toString(), bean, true, false,null);
		
		bean.removeDirtyMarks();
	}
	
	/**
	 * Builds for example "delete T where ID=:ID" from the bean's key values. Anything other than
	 * exactly one deleted row throws.
	 */
	public void delete(String table, MapBean bean,String ... pkFlds) throws SQLException{
		if(pkFlds==null || pkFlds.length==0){
			throw new IllegalArgumentException("pkFlds required");
		}
		
		StringBuilder sql=new StringBuilder();
		sql.append("delete ").append(table).append(" where");
		
		for(int i=0;i<pkFlds.length;i++){
			String pk=pkFlds[i];
			
			if(i>0){
				sql.append(" and");
			}
			sql.append(' ').append(pk).append('=').append(':').append(pk);
		}
		
		_execute("Delete", sql.toString(), bean, true, false,null);
	}
	
	/**
	 * The bean also serves as the parameter map, so its own key values select the row.
	 */
	public void refresh(MapBean bean, String sql) throws SQLException{
		refresh(bean, sql, bean,true,null);
	}
	
	@SuppressWarnings("rawtypes")
	public void refresh(MapBean bean, String sql,Map parameters,boolean autoChangeType,Map colTypes) throws SQLException{
		MapBean bean1=queryUnique(sql,parameters,autoChangeType,colTypes,MapBean.class);
		
		bean.removeDirtyMarks();
		
		for(String col:bean1.getColNames()){
			bean.putAsInitial(col, bean1.get(col));
		}
	}
	
	/**
	 * Built lazily on the first call to toString.
	 */
	private String toString;
	@Override
	public String toString(){
		if(toString==null) toString="DAO["+dsName+"]";
		return toString;
	}
}
