package network;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * @brief The Class CzHttpResponse.
 */
public class CzHttpResponse implements Serializable {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = -3442275647849500105L;

    /**
     * The String responseBody.
     */
	public String responseBody;

    /**
     * The String requestMethod.
     */
    public String requestMethod;

    /**
     * The int responseCode.
     */
    public int responseCode;

    /**
     * request属性值 The String requestProperties.
     */
    public Map<String, List<String>> requestProperties;

    /**
     * The response Head fields.
     */
    public Map<String, List<String>> headerFields;

    /**
     * The String respnseMessage.
     */
    public String respnseMessage;

    /**
     * The Throwable throwable.
     */
    public Throwable throwable;

    /**
     * The String url.
     */
    public String url;

    /**
     * The int requestId.
     */
    public int requestId;

    /**
     * The long currentFileLength. Just for download operation. 当前获取到的数据长度
     */
    public long currentFileLength;

    /**
     * The int contentLength. From http Header
     */
    public int contentLength;

    /**
     * The String contentType. From Http Header
     */
    public String contentType;

    /**
     * The long expiration. From Http header
     */
    public long expiration;

    /**
     * The long date. From http header
     */
    public long date;

    /**
     * The String contentEncoding. From http Haeder
     */
    public String contentEncoding;

    /**
     * The Constructor.
     * @param requestId    请求id. the request id
     * @param requestMethod Request method "GET", "POST"
     * @param url           请求的目标资源地址. the url
     */
    protected CzHttpResponse(int requestId, String requestMethod, String url) {
        this.requestId = requestId;
        this.requestMethod = requestMethod;
        this.url = url;
    }
}
