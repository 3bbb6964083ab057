/*
 * Network helpers for servlet code. They find this server's site-local address, collect a client's
 * address from the request and its proxy headers, and load bytes from a URL or from a path
 * relative to the current request. getByteData reads local image files through the servlet context
 * when it can. Otherwise it fetches over HTTP and adds the caller's session id.
 */
package com.ixvito.base.util;

import com.ixvito.base.log.Logger;
import com.ixvito.base.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class NetUtils {
    private static final Logger log = LoggerFactory.getLogger(NetUtils.class);
    
    /**
     * Proxy headers that may carry the client address; each value found is reported under its own
     * header name.
     */
    private static final String[] remoteIpHeaderNames = new String[]{
        "X-FORWARDED-FOR",
        "X_FORWARDED_FOR",
        "HTTP_X_FORWARDED_FOR",
        "Proxy-Client-IP",
        "WL-Proxy-Client-IP"
    };
    
    /**
     * Returns the first site-local address across all interfaces, which for IPv4 means 10.x,
     * 172.16-31.x or 192.168.x, or null if there is none. A lookup failure is logged and rethrown
     * unchecked.
     */
    public static String getServerIP(){
        try {
            Enumeration en_networkInterface = NetworkInterface.getNetworkInterfaces();
            NetworkInterface ni;
            Enumeration en_addr;
            InetAddress ia;
            while (en_networkInterface.hasMoreElements()) {
                ni = (NetworkInterface) en_networkInterface.nextElement();
                en_addr = ni.getInetAddresses();
                while (en_addr.hasMoreElements()) {
                    ia = (InetAddress) en_addr.nextElement();
                    if (ia.isSiteLocalAddress()) {
                        return ia.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException(e);
        }
        return null;
    }

    public static Map<String,String> getRemoteIP(HttpServletRequest request){
        Map<String,String> ips = new HashMap<>();
        String remoteAddr = request.getRemoteAddr();
        // For a loopback-style address, "127." or an IPv6 form starting "0:", the server's own LAN
        // address is added.
        if(remoteAddr.startsWith("127.")||remoteAddr.startsWith("0:")){
            ips.put("ServerIP",getServerIP());
        }
        ips.put("RemoteAddr",request.getRemoteAddr());
        for(String headerName:remoteIpHeaderNames){
            String ip = request.getHeader(headerName);
            // Empty values and the placeholder "unknown" are left out.
            if (ip != null && ip.length() != 0 && !"unknown".equalsIgnoreCase(ip)) {
                ips.put(headerName,ip);
            }
        }
        return ips;
    }

    public static byte[] getByteData(String srcUrl,HttpServletRequest request) throws IOException{
        String imgUrlStr = null;
        log.debug("request={}\r\nsrcUrl={}",request,srcUrl);
        // Absolute URLs are fetched as given, except http(s) URLs to this request's host, which
        // get the session id appended.
        if(StringUtils.startsWithAny(srcUrl, "http:","https:","file:","ftp:")){
            if(srcUrl.startsWith("http") && request!=null && isRequestServer(srcUrl, request)){
                imgUrlStr = srcUrl + ";jsessionid=" + request.getSession().getId();
            }else{
                imgUrlStr = srcUrl;
            }
        }else{
            if(request==null){
                throw new IllegalArgumentException("request cannot be null when imageUrl is a relative path");
            }
            // Relative image paths are read from disk when possible. A path with "/zkau/" after
            // its first character skips this, and a failed read falls through to the HTTP fetch
            // below.
            if(StringUtils.endsWithAny(srcUrl.toLowerCase(), ".gif",".jpg",".jpeg",".png")){
                int zkauPos = srcUrl.indexOf("/zkau/");
                if(zkauPos<=0){ //if it cannot find /zkau/
                    ServletContext scxt = request.getSession().getServletContext();
                    String srcTemp;
                    // A leading slash means the path includes the context path, which is cut off:
                    // with context "/app", "/app/img/a.png" becomes "/img/a.png".
                    if(srcUrl.startsWith("/")){ //start with "/" must be context path
                        srcTemp = srcUrl.substring(request.getContextPath().length());
                    }else{ //may be relative path
                        srcTemp = getRequestFolderPath(request)+srcUrl;
                    }
                    String srcLocalPath = scxt.getRealPath(srcTemp); 
                    try{
                        return FileUtils.toByteArray(srcLocalPath);
                    }catch(Exception e){}
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append(request.getScheme()).append("://")
                .append(request.getServerName());
            // Only port 80 is omitted, so an HTTPS request on 443 keeps ":443".
            if(request.getServerPort()!=80){
                sb.append(":").append(request.getServerPort());
            }
            if(srcUrl.startsWith("/")){
                sb.append(srcUrl);
            }else{
                sb.append(request.getContextPath());
                sb.append(getRequestFolderPath(request));
                sb.append(srcUrl);
            }
            sb.append(";jsessionid=").append(request.getSession().getId());
            imgUrlStr = sb.toString();
        }
        log.debug("imgUrlStr={}",imgUrlStr);
        URL imgURL = new URL(imgUrlStr);
        URLConnection uc = imgURL.openConnection();
        // The whole response is buffered in memory, and try-with-resources closes the stream.
        try (InputStream input = uc.getInputStream()) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            IOUtils.copy(input, output);
            return  output.toByteArray();
        }
    }
    
    /**
     * Host names are compared ignoring case; a URL that cannot be parsed counts as another server.
     */
    private static boolean isRequestServer(String url, HttpServletRequest request){
        try{
            String host = new URL(url).getHost();
            return host != null && host.equalsIgnoreCase(request.getServerName());
        }catch(MalformedURLException e){
            return false;
        }
    }
    
    /**
     * Returns the current page's directory below the context path, with a trailing slash: context
     * "/app" and URI "/app/pages/list.zul" give "/pages/".
     */
    private static String getRequestFolderPath(HttpServletRequest request){
        String contextPath = request.getContextPath();
        String uri = request.getRequestURI();
        log.debug("uri={}",uri);
        boolean isZkau = uri.endsWith("/zkau"); 
        if(isZkau){ //zk ajax request
            String referer = request.getHeader("referer");
            if(referer==null){
                log.error("the request URI is {}, but cannot find referer.",uri);
            }else{
                int pos = referer.indexOf(contextPath);
                if(pos>0){
                    uri = referer.substring(pos);
                    log.debug("referer uri={}",uri);
                }
            }
        }
        int lastSlashPos = uri.lastIndexOf("/");
        if(lastSlashPos<0){
            lastSlashPos = uri.length();
        }
        int startPos = contextPath.length();
        // Clamping stops the substring from starting after its end. For URI "/app" with context
        // "/app", the slash at 0 is raised to 4, which gives "" and then "/".
        if(lastSlashPos<startPos){
            lastSlashPos = startPos;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(uri.substring(startPos,lastSlashPos));
        sb.append("/");
        return sb.toString();
    }
}
