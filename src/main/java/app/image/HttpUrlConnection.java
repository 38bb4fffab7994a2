/*
 * Sends one HTTP request through HttpURLConnection and turns the reply into a result array for
 * callers. A caller sets options, headers and params, then calls connect(), which builds the URL
 * or a form or multipart body, configures the connection, adds integrity, authentication and
 * conditional-cache headers, sends the request and opens the response stream. connect() reports
 * failures through errorCode, errorMessage or a null connection rather than by throwing. The
 * static execute() then reads that stream, validates integrity, follows allowed redirects with a
 * fresh instance, and throws HttpRequestException on failure. Instances register as connection
 * listeners so a lost network aborts them, and close() unregisters them.
 */
package app.image;

import android.database.Cursor;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.util.Base64;

import com.solvavo.android.KonyMain;
import com.solvavo.api.NetworkLibrary;
import com.solvavo.api.PlatformInfo;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.CacheResponse;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpUrlConnection
  implements HttpConnection, ConnectionListener
{
  /**
   * Package-visible so DisconnectTask can disconnect it; null until connect() opens it.
   */
  HttpURLConnection connection;
  /**
   * 1 sends GET with params in the query string, 0 (the default) sends POST with params as the
   * body.
   */
  private int methodCode = 0;
  private String url;
  private boolean followRedirects = false;
  private boolean redirectsForPost = false;
  /**
   * -1 means no failure has been recorded; execute() throws at once for any other value, and
   * getStatusCode() falls back to it when there is no HTTP status.
   */
  private int errorCode = -1;
  private String errorMessage;
  private List params = new ArrayList();
  private Hashtable headers = new Hashtable();
  private boolean cacheable = false;
  private Hashtable options;
  private String pendingValue;
  private String serviceId;
  private URL requestUrl;
  /**
   * Earlier cached copy of this GET, looked up in connect() so that a 304 answer can be served
   * from it.
   */
  private CacheResponse cachedResponse;
  /**
   * Last HTTP status seen; execute() uses it to decide whether to follow a redirect.
   */
  private int status;
  /**
   * Opened at the end of connect(); execute() reads it fully and always closes it.
   */
  InputStream responseStream;
  /**
   * Set once the connection is disconnected by abort() or by a DisconnectTask.
   */
  boolean aborted;
  private URI uri;
  private boolean hasCookie;
  private boolean multipart;
  private IntegrityChecker integrityChecker;
  /**
   * 1 makes execute() return the body as raw bytes; any other value returns it as a String.
   */
  private int responseType;
  private static String userAgent;
  private static boolean useConnectionPool;
  private static HttpResponseCache responseCache;
  private static boolean expectContinue;
  private static String encodedHost;
  /**
   * Host for which connect() skips the connectivity check; set from encodedHost at class load and
   * left unchanged if decoding throws.
   */
  private static String decodedHost;
  private static long cacheSizeMb;
  private static boolean keepAliveEnabled;

  /**
   * Registers with the current activity, when there is one, so onDisconnected() can abort this
   * request.
   */
  public HttpUrlConnection(String path)
  {
    this.options = null;
    this.pendingValue = null;
    this.serviceId = null;
    this.cachedResponse = null;
    this.status = -1;
    this.aborted = false;
    this.uri = null;
    this.integrityChecker = null;
    KonyMain activity;
    this.url = path;

    if ((activity = KonyMain.getActivityContext()) != null)
      activity.addConnectionListener(this);
  }

  public HttpUrlConnection(String path, boolean cached)
  {
    this(path);
    this.cacheable = cached;
  }

  @Override
  public final void setOptions(Hashtable tab)
  {
    this.options = tab;
    if (getMethodName().equals("get"))
      this.methodCode = 1;
  }

  /**
   * Returns the lower-cased "method" option, or "" when options are missing or the value is
   * absent, nil or not a String.
   */
  private String getMethodName()
  {
    String methodName = "";
    if (this.options != null)
    {
      Object httpMethode;
      if (((httpMethode = this.options.get("method")) != null) && 
        (httpMethode != LuaNil.nil) && 
        ((httpMethode instanceof String))) {
        methodName = ((String)httpMethode).toLowerCase(Locale.ENGLISH);
      }
    }
    return methodName;
  }

  /**
   * Called from connect() after the connection is opened and before any output is written, since
   * request properties can't change once the request starts. Returns false after setting errorCode
   * 1005 when the URL can't be parsed as a URI, or 1012 when the method can't be set.
   */
  private boolean configureConnection()
  {
    if (!this.cacheable) {
      this.connection.setRequestProperty("Cache-Control", "no-cache");
      this.connection.setUseCaches(false);
    }

    this.hasCookie = false;
    try {
      // uri is needed later by the response-cache lookup in connect() and by the cookie clearing
      // below.
      this.uri = new URI(this.requestUrl.toString());
      if (this.methodCode == 1)
        this.connection.setRequestMethod("GET");
      else if (this.methodCode == 0) {
        this.connection.setRequestMethod("POST");
      }
    } catch (URISyntaxException e) {
      this.errorCode = 1005;
      this.errorMessage = "Invalid input url";
      return false;
    } catch (ProtocolException e) {
      this.errorCode = 1012;
      this.errorMessage = "Request Failed";
      return false;
    }

    if (this.headers.size() > 0) {
      Enumeration iter = this.headers.keys();
      while(iter.hasMoreElements()) {
        String key = (String)iter.nextElement();
        this.connection.setRequestProperty(key, (String)this.headers.get(key));
        if (key.equals("Cookie")) {
          this.hasCookie = true;
        }
      }
    }

    if (this.hasCookie) {
      AppCookieManager.clearCookies(this.uri);
    }

    String httpMethod = getMethodName();
    // Uses the "method" option, not methodCode, so a POST chosen only through setMethod() gets no
    // Expect header.
    if ((expectContinue) && (
      (httpMethod.equals("post")) || (httpMethod.equals("put")))) {
      this.connection.setRequestProperty("Expect", "100-continue");
    }

    // The cast holds because an https URL opens an HttpsURLConnection.
    if (this.requestUrl.toString().startsWith("https://")) {
      SslHelper.configure((HttpsURLConnection)this.connection);
      ((HttpsURLConnection)this.connection).setSSLSocketFactory(SslHelper.getSocketFactory());
    }
    // Default is 180000 ms, three minutes. The "timeout" option is in seconds and is cast to int
    // before it is scaled, so "30" gives 30000 ms; an unparsable value keeps the default.
    int timeOut = 180000;
    if (this.options != null) {
      Object obj = this.options.get("timeout");
      if (obj != null) {
        try {
          timeOut = (int)Double.parseDouble(obj.toString()) * 1000;
        }
        catch (NumberFormatException nfe) {
        }
      }
    }
    // The same value bounds both connecting and each read.
    this.connection.setConnectTimeout(timeOut);
    this.connection.setReadTimeout(timeOut);
    this.connection.setInstanceFollowRedirects(this.followRedirects);

    if (keepAliveEnabled)
      this.connection.setRequestProperty("Connection", "Keep-Alive");
    else {
      this.connection.setRequestProperty("Connection", "close");
    }
    this.connection.setRequestProperty("User-Agent", userAgent);

    if (ConfigReader.isGzipEnabled()) {
      this.connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
    }

    // The checker is kept only if it covers this host; a null checker makes connect(), execute()
    // and buildResultMap() skip every integrity header, validation and status.
    this.integrityChecker = IntegrityChecker.getInstance();

    if ((this.integrityChecker != null) && (!this.integrityChecker.isEnabledForHost(this.requestUrl.getHost()))) {
      this.integrityChecker = null;
    }
    return true;
  }

  @Override
  public final void setMethod(int method)
  {
    this.methodCode = method;
  }

  @Override
  public final void addHeader(String key, String val)
  {
    this.headers.put(key, val);
  }

  @Override
  public final void addParam(Object key, Object val)
  {
    String name = key.toString();
    String value;
    // A "filename=" key turns the whole body into multipart. The value is resolved to a file path
    // through the content resolver's "_data" column. Without a cursor, that column or a row value,
    // it falls back to the Uri path, which may be null.
    if (name.startsWith("filename="))
    {
      this.multipart = true;
      Uri filename = Uri.parse(val.toString());
      value = filename.getPath();
      String[] proj = { "_data" };
      KonyMain ctx = KonyMain.getActivityContext();

      Cursor cursor = null;

      if (ctx != null)
        cursor = ctx.getContentResolver().query(filename, proj, null, null, null);
      String s;
      if (cursor != null) {
        int column_index = cursor.getColumnIndex("_data");
        s = (column_index >= 0) && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
      } else {
        s = null;
      }

      if (s != null) {
        value = s;
      }
      else if (value == null)
        value = null;
      this.params.add(new BasicNameValuePair(name, value));
      return;
    }

    // The serviceID param is also kept for the RequestTracker calls in connect(), and it is still
    // sent as an ordinary param.
    if ((RequestTracker.isActive()) && (name.equalsIgnoreCase("serviceID"))) {
      this.serviceId = val.toString();
    }
    // StringBuffer and other objects are sent as their text.
    if ((val instanceof String))
      value = (String)val;
    else if ((val instanceof StringBuffer))
      value = new String((StringBuffer)val);
    else {
      value = val.toString();
    }

    this.params.add(new BasicNameValuePair(name, value));
  }

  /**
   * 304 counts as success because getResponseBody() then answers from the cached copy.
   */
  @Override
  public final boolean isSuccess()
  {
    if (this.connection == null) {
      return false;
    }
    int code = getResponseCode();
    return (code == 200) || (code == 304);
  }

  @Override
  public final String getErrorMessage()
  {
    if ((!isSuccess()) && (this.errorMessage != null)) {
      return this.errorMessage;
    }
    byte[] buf = IntegrityChecker.readBytes(getBodyStream());
    return buf != null ? new String(buf) : null;
  }

  @Override
  public final int getResponseCode()
  {
    if (this.connection != null) {
      try {
        return this.connection.getResponseCode(); } catch (Exception ex) {
      }
    }
    return -1;
  }

  @Override
  public final int getStatusCode()
  {
    if (this.connection != null)
    {
      int statusCode;
      if ((statusCode = getResponseCode()) == -1)
        return this.errorCode;
      if ((statusCode >= 300) && (statusCode < 400)) {
        this.errorMessage = "Service unavailable. Please try later";
        return 1001;
      }
      if ((statusCode >= 400) && (statusCode <= 500)) {
        if (statusCode == 408) {
          this.errorMessage = "Request Timed out";
          return 1014;
        }
        if (statusCode == 405) {
          this.errorMessage = "Invalid method provided";
          return 1007;
        }
        if (statusCode == 500) {
          this.errorMessage = "Unknown Error while connecting";
          return 1000;
        }
        this.errorMessage = "Request Failed";
        return 1012;
      }if (statusCode > 500) {
        this.errorMessage = "Service unavailable. Please try later";
        return 1001;
      }
      return statusCode;
    }
    return this.errorCode;
  }

  @Override
  public final InputStream getBodyStream()
  {
    if (this.connection != null) {
      InputStream result = null;
      try
      {
        int code;
        if (((code = getResponseCode()) >= 400) || (code < 0))
          result = this.connection.getErrorStream();
        else
          result = this.connection.getInputStream();
        String contentEncoding = this.connection.getHeaderField("Content-Encoding");
        if ((contentEncoding != null) && (contentEncoding.equalsIgnoreCase("gzip")))
          return new GZIPInputStream(result);
      } catch (Exception e) {
        return null;
      }

      return result;
    }

    return null;
  }

  @Override
  public final InputStream getResponseBody()
  {
    // Records status here, which execute() later checks for redirects.
    this.status = getResponseCode();
    // A 304 answer is served from the locally cached response
    if ((this.status == 304) && (this.cachedResponse != null))
    {
      try
      {
        InputStream cachedBody = this.cachedResponse.getBody();
        List encoding = (List)this.cachedResponse.getHeaders().get("Content-Encoding");
        String ce = null;
        // Only the first Content-Encoding value of the cached response is checked.
        if (encoding != null)
          ce = (String)encoding.get(0);
        if ((ce != null) && (ce.equalsIgnoreCase("gzip")))
          return new GZIPInputStream(cachedBody);
        return cachedBody;
      }
      catch (Exception e) {
      }
    }
    // Reuses the stream connect() already opened, so a later call doesn't open another; if the
    // cached body failed above, this live stream is used instead.
    return this.responseStream != null ? this.responseStream : getBodyStream();
  }

  @Override
  public final void setResponseType(int response)
  {
    this.responseType = response;
  }

  @Override
  public final void close()
  {
    abort();
    KonyMain ctx;
    if ((ctx = KonyMain.getActivityContext()) != null)
      ctx.removeConnectionListener(this);
  }

  public final void abort()
  {
    Thread th = Thread.currentThread();
    // The disconnect runs directly only on the thread from KonyMain.getHandler(). From any other thread it
    // is posted as a DisconnectTask, so aborted may still be false when abort() returns.
    if (th == KonyMain.getHandler().getThread()) {
      if (this.connection != null)
      {
        this.connection.disconnect();
        this.aborted = true;
        StreamUtil.closeQuietly(this.responseStream);
      }
    }
    else
      KonyMain.getHandler().post(new DisconnectTask(this));
  }

  @Override
  public final void setFollowRedirects(boolean follow)
  {
    this.followRedirects = follow;
  }

  @Override
  public final void setRedirectsForPost(boolean force)
  {
    this.redirectsForPost = force;
  }

  /**
   * Builds a form-encoded body with UTF-8: for the pairs ("a","x y") and ("b",null) it returns
   * "a=x+y&b=". An entry with a null name adds no pair.
   */
  private static String encodeParams(List params)
    throws UnsupportedEncodingException
  {
    StringBuilder result = new StringBuilder();
    boolean first = true;
    Iterator i = params.iterator();
    while(i.hasNext()) {
      NameValuePair parameter = (NameValuePair)i.next();
      if (first)
        first = false;
      else {
        result.append("&");
      }

      String name = parameter.getName();
      String value = parameter.getValue();

      if (name != null) {
        result.append(URLEncoder.encode(name, "UTF-8"));
        result.append("=");
        if (value != null) {
          result.append(URLEncoder.encode(value, "UTF-8"));
        }
      }
    }
    return result.toString();
  }

  @Override
  public final void connect()
  {
    if (this.url == null)
    {
      this.errorCode = 1005;
      this.errorMessage = "Invalid input url";
      return;
    }

    String url = this.url;
    // For GET the params become the query string, joined with "&" when the URL already holds a
    // "?"; names and values go through Uri.encode.
    if (this.methodCode == 1) {
      StringBuffer newurl = new StringBuffer(url);
      if (this.params.size() > 0)
        newurl.append(url.indexOf('?') < 0 ? '?' : '&');
      for (int i = 0; i < this.params.size(); i++) {
        BasicNameValuePair keyvalue = (BasicNameValuePair)this.params.get(i);
        newurl.append(Uri.encode(keyvalue.getName()) + "=" + Uri.encode(keyvalue.getValue()) + "&");
      }
      url = newurl.toString();
    }
    try {
      this.requestUrl = new URL(url);
    } catch (MalformedURLException e) {
      this.requestUrl = null;
      this.errorCode = 1005;
      this.errorMessage = "Invalid input url";
      return;
    }
    String host = this.requestUrl.getHost();
    // The configured host is reachable without network connectivity
    if (((host == null) || (!host.equals(decodedHost))) && (!NetworkLibrary.isNetworkAvailable(3)) && (!this.cacheable))
    {
      this.errorCode = 1011;
      this.errorMessage = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";
      return;
    }
    // The process-wide default cookie handler is replaced for every request, using the store
    // chosen for this URL.
    CookieStore cookieStore = AppCookieManager.getCookieStore(this.requestUrl.toString());

    CookieHandler.setDefault(new AppCookieManager(cookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
    try
    {
      this.connection = ((HttpURLConnection)this.requestUrl.openConnection());
    }
    catch (Exception e) {
      return;
    }
    if (this.connection == null)
    {
      return;
    }
    if ((this.cacheable) && (!NetworkLibrary.isNetworkAvailable(3)))
      return;
    if (!configureConnection()) {
      return;
    }
    if (this.connection == null) {
      return;
    }

    OutputStream writer = null;
    byte[] reqArray = null;
    HttpEntity entity = null;
    // Non-GET bodies are built before connecting, because the integrity header is derived from the
    // body and must be set before output starts.
    if (this.methodCode != 1) {
      // The Content-Type comes from the entity built by MultipartBody.
      if (this.multipart) {
        MultipartBody body = new MultipartBody();
        body.addParams(this.params);
        entity = body.toEntity();

        this.connection.setDoOutput(true);
        this.connection.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
        if (this.integrityChecker != null) {
          String integrityParam = this.integrityChecker.getMultipartChecksum();
          this.connection.setRequestProperty(this.integrityChecker.getHeaderName(), this.integrityChecker.getAlgorithm() + ";" + integrityParam);
        }
      } else {
        String reqBuffer = null;
        try {
          if (this.params.size() > 0)
            reqBuffer = encodeParams(this.params);
        } catch (UnsupportedEncodingException e) {
          this.errorCode = 1012;
          this.errorMessage = "Request Failed";
          return;
        }
        reqArray = StreamUtil.toBytes(reqBuffer);
        // With no params the body is absent, and it is signed with the empty-body hash instead of
        // a hash of its bytes.
        if (this.integrityChecker != null) {
          String integrityParam = IntegrityChecker.getEmptyBodyHash();
          if ((reqArray != null ? reqArray.length : 0) != 0) {
            integrityParam = this.integrityChecker.hashBody(reqArray);
          }
          String checksumCalulator = this.integrityChecker.buildChecksum(integrityParam);

          // The header value takes the form algorithm;checksum.
          this.connection.setRequestProperty(this.integrityChecker.getHeaderName(), this.integrityChecker.getAlgorithm() + ";" + checksumCalulator);
        }
      }

      if (RequestTracker.isActive())
        RequestTracker.trackRequest(url, null, this.serviceId);
    }
    else {
      // Credentials embedded in the URL are sent as basic authentication
      Pattern p = Pattern.compile("(http|https)://(\\S+):(\\S+)@(\\S+)?");
      Matcher matchResults = p.matcher(url);
      if (matchResults.matches()) {
        String userPass = matchResults.group(2) + ":" + matchResults.group(3);
        String encodedPass = Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);
        this.connection.setRequestProperty("Authorization", "Basic " + encodedPass);
      }
      if (RequestTracker.isActive())
        RequestTracker.trackRequest(url, null, this.serviceId);
      if (this.integrityChecker != null) {
        String checksumCalulator = this.integrityChecker.buildChecksum(IntegrityChecker.getEmptyBodyHash());
        this.connection.setRequestProperty(this.integrityChecker.getHeaderName(), this.integrityChecker.getAlgorithm() + ";" + checksumCalulator);
      }
      try
      {
        // Conditional GET runs only if a response cache was installed at class load. Validators
        // from the cached copy are sent so the server can answer 304, which getResponseBody()
        // serves from that copy. Any failure in the lookup leaves the request unconditional.
        if ((this.cacheable) && (responseCache != null)) {
          HttpResponseCache cache = HttpResponseCache.getInstalled();
          if (cache != null) {
            this.cachedResponse = cache.get(this.uri, "GET", new HashMap());
            if (this.cachedResponse != null) {
              Map headers = this.cachedResponse.getHeaders();

              List etagValue = (List)headers.get("ETag");
              String etag = null;
              if (etagValue != null)
                etag = (String)etagValue.get(0);
              if (etag != null) {
                this.connection.addRequestProperty("If-None-Match", etag);
              }

              if (headers.containsKey("Last-Modified")) {
                List lastModifiedValue;
                if (((lastModifiedValue = (List)headers.get("Last-Modified")) != null) && (!lastModifiedValue.isEmpty())) {
                  String lastModified = (String)lastModifiedValue.get(0);
                  if (lastModified != null)
                    this.connection.addRequestProperty("If-Modified-Since", lastModified);
                }
              }
            }
          }
        }
      } catch (Exception ex) {
      }
    }
    try {
      // GET only connects; other methods always open the output stream, even with no body, and
      // write the multipart entity or the encoded bytes.
      if (this.methodCode == 1) {
        this.connection.connect();
      } else {
        this.connection.setDoOutput(true);
        writer = this.connection.getOutputStream();
        if (this.multipart) {
          if (entity != null)
            entity.writeTo(writer);
        }
        else if (reqArray != null) {
          writer.write(reqArray);
        }

        writer.flush();
      }
      StreamUtil.closeQuietly(writer);
      // Timeouts, unknown hosts and other I/O errors from sending or reading the status map to
      // codes 1015, 1016 and 1000 below. The connection stays non-null then, so execute() relies
      // on errorCode.
      this.status = this.connection.getResponseCode();
      this.responseStream = getResponseBody();
    } catch (SocketTimeoutException ste) {
      this.errorCode = 1015;
      this.errorMessage = "Cannot find host";
    } catch (UnknownHostException uhe) {
      this.errorCode = 1016;
      this.errorMessage = "Cannot connect to host";
    } catch (IOException ioe) {
      this.errorCode = 1000;
      this.errorMessage = "Unknown Error while connecting";
    } catch (Exception e) {
      this.errorCode = 1000;
      this.errorMessage = "Unknown Error while connecting";
    } finally {
      StreamUtil.closeQuietly(writer);
    }
  }

  /**
   * Entry point after connect(): returns {body, resultMap}, where body is a byte[] when
   * responseType is 1, otherwise a String, or null. Failures throw HttpRequestException carrying
   * getStatusCode(), getErrorMessage() and a result map.
   */
  public static Object[] execute(HttpUrlConnection conn)
    throws HttpRequestException
  {
    if ((conn.connection == null) || (conn.errorCode != -1)) {
      HttpRequestException hre = new HttpRequestException(conn.getStatusCode(), conn.getErrorMessage());

      hre.setResultMap(conn.buildResultMap());
      throw hre;
    }
    byte[] buffer;
    try {
      // The stream is closed even if reading fails, and a read failure is reported as 1011.
      buffer = IntegrityChecker.readFully(conn.responseStream);
    } catch (Exception e) {
      conn.errorCode = 1011;
      conn.errorMessage = "Network error";
      HttpRequestException hre = new HttpRequestException(conn.getStatusCode(), conn.getErrorMessage());

      hre.setResultMap(conn.buildResultMap());
      throw hre;
    } finally {
      StreamUtil.closeQuietly(conn.responseStream);
    }
    Object result;
    if (buffer != null)
    {
      if (conn.responseType == 1) {
        result = buffer;
      }
      else
        result = new String(buffer);
    }
    else {
      result = null;
    }
    HashMap resultMap = null;
    // On success the map is built only for a non-null body, unless integrity validation runs,
    // which rebuilds the map after validating.
    if (conn.isSuccess()) {
      if (result != null) {
        resultMap = conn.buildResultMap();
      }
      if ((conn.integrityChecker != null) && (conn.integrityChecker.isResponseValidationEnabled()))
      {
        String authStringFromServer;
        if (ResponseTypeUtil.getResponseType(conn.connection) == "rawdata") {
          authStringFromServer = conn.getHeader(conn.integrityChecker.getHeaderName());
          conn.integrityChecker.validateHeader(authStringFromServer);
        }
        else {
          authStringFromServer = conn.getHeader(conn.integrityChecker.getHeaderName());
          conn.integrityChecker.validateResponse(authStringFromServer, buffer);
        }
        resultMap = conn.buildResultMap();
      }
    }
    else if ((conn.connection == null) || ((conn.status != 302) && (
      (!conn.redirectsForPost) || ((conn.status != 301) && (conn.status != 307)))))
    {
      // Reached for failures that aren't followed as redirects: 302 is always followed, while 301
      // and 307 are followed only when redirectsForPost is true. For example, a 301 with
      // redirectsForPost false lands here and throws, with getStatusCode() giving 1001.
      String authStringFromServer;
      if ((conn.integrityChecker != null) && (conn.integrityChecker.isResponseValidationEnabled())) {
        String rType = ResponseTypeUtil.getResponseType(conn.connection);
        // Integrity validation is skipped for statuses 300 to 309.
        if ((conn.status < 300) || (conn.status > 309)) {
          authStringFromServer = conn.getHeader(conn.integrityChecker.getHeaderName());
          if (rType == "rawdata") {
            conn.integrityChecker.validateHeader(authStringFromServer);
          }
          else {
            conn.integrityChecker.validateResponse(authStringFromServer, buffer);
          }
        }
      }
      StreamUtil.closeQuietly(conn.responseStream);
      HttpRequestException hre = new HttpRequestException(conn.getStatusCode(), conn.getErrorMessage());

      hre.setResultMap(conn.buildResultMap());
      throw hre;
    }
    else {
      // Both header spellings are tried, and "Location" wins when both are present.
      String url = conn.connection.getHeaderField("Location");
      String url1 = conn.connection.getHeaderField("location");
      if (url == null) {
        url = url1;
      }
      // A relative location is resolved against the original URL
      try {
        new URL(url);
      } catch (MalformedURLException ex) {
        String path = conn.requestUrl.getPath();

        if (!path.equals("")) {
          int index = conn.url.indexOf(path);
          String base = conn.url.substring(0, index);
          url = base + url;
        } else {
          url = conn.url + url;
        }
      }
      // The follow-up copies the method, response type and redirect settings but not headers,
      // params, options or the cache flag. It is closed after its own execute(), which may recurse
      // for further redirects.
      HttpUrlConnection conn1 = new HttpUrlConnection(url);
      conn1.followRedirects = conn.followRedirects;
      conn1.responseType = conn.responseType;
      conn1.redirectsForPost = conn.redirectsForPost;
      conn1.methodCode = conn.methodCode;
      StreamUtil.closeQuietly(conn.responseStream);
      conn1.connect();
      Object[] array;
      try {
        array = execute(conn1);
      } finally {
        conn1.close();
      }
      result = array[0];
      resultMap = (HashMap)array[1];
    }
    return new Object[] { result, resultMap };
  }

  @Override
  public final void onConnected()
  {
  }

  @Override
  public final void onDisconnected()
  {
    // Called when the network drops; the request is aborted, and the disconnect runs on the
    // handler thread.
    abort();
  }

  /**
   * Builds the map returned with results and exceptions. "responsecode" holds the live status as a
   * Double while a response stream exists, and the mapped getStatusCode() otherwise. "url" is the
   * URL given to the constructor, "headers" is added when connected and "integrityStatus" when a
   * checker is active.
   */
  private HashMap buildResultMap()
  {
    HashMap resultMap = new HashMap();
    if (this.connection != null) {
      CookieStore store = AppCookieManager.getCookieStore(this.url);
      store.getCookies();
    }
    resultMap.put("cookies", null);
    Object value;
    int responseCode;
    if ((this.connection != null) && (this.responseStream != null) && ((responseCode = getResponseCode()) != -1))
    {
      value = new Double(responseCode);
    }
    else
    {
      value = new Double(getStatusCode());
    }
    resultMap.put("responsecode", value);
    resultMap.put("url", this.url);
    if (this.connection != null) {
      value = getResponseHeaders();
      resultMap.put("headers", value);
    }
    if (this.integrityChecker != null) {
      value = this.integrityChecker.getIntegrityStatus();
      resultMap.put("integrityStatus", value);
    }
    return resultMap;
  }

  private HashMap getResponseHeaders()
  {
    if (this.connection != null) {
      Map headerFields = this.connection.getHeaderFields();
      if (headerFields != null) {
        HashMap h = new HashMap();
        // Headers are walked by index up to the last raw header. The null key of the status line is
        // skipped.
        for (int i = 0; this.connection.getHeaderField(i) != null; i++) {
          String key = this.connection.getHeaderFieldKey(i);
          // Lookup by key returns the last value of a repeated header, so each name maps to one
          // value.
          String val = this.connection.getHeaderField(key);
          if (key != null)
            h.put(key, val);
        }
        return h;
      }
    }
    return null;
  }
  /**
   * Assumes connect() has opened the connection.
   */
  private String getHeader(String key) {
    return this.connection.getHeaderField(key);
  }
  public final boolean isAborted() {
    return this.aborted;
  }
  static {
    // Class-load setup shared by all instances: the user agent and the pooling, keep-alive, Expect
    // and cache settings come from ConfigReader, replacing the defaults assigned first.
    new PlatformInfo();
    userAgent = "URLConnection/android/" + PlatformInfo.getVersion()[0].toString();

    useConnectionPool = true;

    responseCache = null;

    expectContinue = true;
    encodedHost = "MTI3LjAuMC4x";
    decodedHost = "";
    cacheSizeMb = 10L;

    keepAliveEnabled = ConfigReader.isKeepAliveEnabled();
    // With pooling enabled, the JDK's http.maxConnections property caps the idle connections kept
    // per host.
    if (useConnectionPool = ConfigReader.isConnectionPoolEnabled()) {
      System.setProperty("http.maxConnections", "" + ConfigReader.getMaxConnections());
    }

    expectContinue = ConfigReader.isExpectContinueEnabled();
    try {
      byte[] bArray = DecodeUtil.decode(encodedHost);
      decodedHost = new String(bArray);
    }
    catch (Exception e)
    {
    }

    // The cache size is configured in MB, so 10 gives 10 × 1024 × 1024 = 10485760 bytes in the app
    // cache directory's "http" folder.
    cacheSizeMb = ConfigReader.getHttpCacheSize();
    File cache = new File(KonyMain.getAppContext().getCacheDir(), "http");
    // From API 14 the platform HttpResponseCache is installed directly; on older versions it is
    // found by reflection. Any failure leaves responseCache null, which turns off conditional GETs
    // in connect().
    if (Build.VERSION.SDK_INT >= 14)
      try {
        responseCache = HttpResponseCache.install(cache, cacheSizeMb * 1024L * 1024L);
      } catch (Exception e) {
      }
    else
      try {
        Class<?> cacheClass = Class.forName("android.net.http.HttpResponseCache");
        Method method = cacheClass.getMethod("install", new Class[] { File.class, Long.TYPE });
        responseCache = (HttpResponseCache)method.invoke(null, new Object[] { cache, Long.valueOf(cacheSizeMb * 1024L * 1024L) });
      }
      catch (Exception e)
      {
      }
  }
}
