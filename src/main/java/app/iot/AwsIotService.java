/*
 * Keeps one MQTT connection to AWS IoT per process. saveCertificate writes the certificate and key
 * into an on-disk keystore, and connect builds the MQTT manager and loads that keystore. The
 * status callback then subscribes to the endpoint string, used as the topic, and
 * IotMessageListener pushes each incoming message into keyStoreProvider. The connected and
 * subscribing flags are shared between the callbacks and the public calls. A keystore must exist
 * before connect is called, or connect only logs.
 */
package app.iot;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.google.gson.JsonObject;
import com.lge.lglaundrymanager.network.NetworkUtils;
import com.lge.lglaundrymanager.utils.LgeLog;

import app.laundry.LaundryMediator;

import java.security.PrivateKey;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

@SuppressWarnings("WeakerAccess")
public class AwsIotService {

  /**
   * Lazily created by getInstance and kept for the life of the process, together with the Context
   * passed first.
   */
  private static AwsIotService instance;
  private Context context;
  private final String tag = "AmazonIotService";
  /**
   * Set only by the Connected callback and cleared by resetState. Read by disconnect and
   * isConnected.
   */
  private volatile boolean connected;
  /**
   * Guards subscribe so that a repeated Connected callback does not subscribe to the topic a
   * second time.
   */
  private volatile boolean subscribing;
  public String subscribedEndpoint = "";

  private final String filesDir;
  private final String clientId;

  private AWSIotMqttManager mqttManager;
  private String recentStoreId =  "";

  /**
   * Also written by IotMessageListener, which posts each parsed message here on the main thread.
   */
  final PublishSubject<JsonObject> keyStoreProvider = PublishSubject.create();

  /**
   * acquire singleton object - general purpose IOT service
   * @param context used to access the files directory and the client id
   */
  public static AwsIotService getInstance(Context context) {
      if (instance == null)
          instance = new AwsIotService(context);

      return instance;

  }

  private AwsIotService(Context context) {
    this.context = context;
    this.filesDir = context.getFilesDir().getPath();
    this.clientId = new NetworkUtils(context).getClientID();
  }

  private String getHost(String url) {
    final String urlAuthority = Uri.parse(url).getAuthority();
    return urlAuthority.substring(0, urlAuthority.lastIndexOf(':'));

  }

  /**
   * Only Connected and ConnectionLost change state, and both return early, so the shared log line
   * at the end is reached only by Connecting and Reconnecting.
   */
  private void onStatusChanged(String endPoint, AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, Throwable throwable) {
      String message = null;
      switch (status) {
          case Connecting :
               message = "connecting";
               break;

          case Connected  :
               this.connected = true;
               message = "connected";
               LgeLog.d(tag, message + ": ");
               subscribe(endPoint);
               return;

          case Reconnecting:
               message = "reConnecting";
               break;

          case ConnectionLost:
               message = "connectLost";
               LgeLog.d(tag, message + ": ");
               // Clears both flags so that the next Connected callback subscribes again.
               resetState();
               if(LaundryMediator.getInstance().getSelectedStore() != null) {
                   String storeId = LaundryMediator.getInstance().getSelectedStore().getStoreId();
                   // Passes the selected store's id back to NetworkUtils after a lost connection.
                   // Nothing is passed when no store is selected.
                   NetworkUtils.setMqttInfo(context, storeId);
               }
               return;

          default:
               return;
      }
      LgeLog.d(tag, message);

  }

  private void resetState() {
    this.subscribing = this.connected = false;
  }

  private void subscribe(String endPoint) {
      LgeLog.d(tag, "subscribe: isSubscribing" + subscribing);
      if(!subscribing) {
          LgeLog.d(tag, "subscribe: ");
          subscribedEndpoint = endPoint;
          mqttManager.subscribeToTopic(endPoint, AWSIotMqttQos.QOS1, new IotMessageListener(this));
          subscribing = true;
      }
  }

  private void unsubscribe(String endPoint) {
      if (this.subscribing) {
          mqttManager.unsubscribeTopic(endPoint);
          this.subscribing = false;
      }
  }
  // the MQTT manager is created once and reused for later connections
  public void connect(String endPoint, String arn) {
      if(AWSIotKeystoreHelper.isKeystorePresent(filesDir, IotCertificates.keystoreName)) {
        if(mqttManager == null) {
            mqttManager = new AWSIotMqttManager(endPoint.split("/")[2], getHost(arn));
            mqttManager.setKeepAlive(30);
            // Settings made here apply only to the first manager, because later calls reuse it.
            mqttManager.setMaxAutoReconnectAttempts(1);
        }

        LgeLog.d(tag, "end_point : "+getHost(arn));
        mqttManager.connect(IotCertificates.loadKeyStore(filesDir, clientId),
                (status, throwable) ->  onStatusChanged(endPoint, status, throwable));
      } else {
          LgeLog.d("connect: keystore null");
      }
  }

  public void disconnect(String endPoint) {
    // Does nothing unless the service is both connected and subscribed, so a connection that never
    // finished subscribing is left open.
    if (connected && subscribing) {
        unsubscribe(endPoint);
        if(mqttManager != null)
          mqttManager.disconnect();

        LgeLog.d(tag, "disconnect subscription recentlyStoreId : "+this.recentStoreId);
        resetState();
    }
  }

  public void deleteKeystore() {
        if (AWSIotKeystoreHelper.isKeystorePresent(filesDir, IotCertificates.keystoreName)) {
            AWSIotKeystoreHelper.deleteKeystoreAlias(IotCertificates.keystorePassword, filesDir, IotCertificates.keystoreName, clientId);
        }
    }
    /**
     * use this method to save the certificate and private key into the keystore,
     * replacing the existing entry
     *
     * @param pem pem certificate
     * @param keyPrivate client owned private key
     * @param storeId entry to specific store
     */
  public void saveCertificate(String pem, PrivateKey keyPrivate, String storeId) {

      // recentStoreId only records the latest store id. A differing id is replaced, a
      // case-insensitive match is kept, and neither path changes the keystore handling below.
      if(this.recentStoreId.isEmpty()){
          LgeLog.d(tag, "update recentlyStoreId : "+this.recentStoreId);
          this.recentStoreId = storeId;
      } else {
          if(!this.recentStoreId.equalsIgnoreCase(storeId)){
              LgeLog.d(tag, "before reset recentlyStoreId : "+this.recentStoreId);
              this.recentStoreId = storeId;
              LgeLog.d(tag, "after reset recentlyStoreId : "+this.recentStoreId);
          }
      }

        LgeLog.d("saveCertPem: " + pem);
        // The alias is removed before saving, so each clientId holds only the newest certificate
        // and key.
        deleteKeystore();
        AWSIotKeystoreHelper.saveCertificateAndPrivateKey(IotCertificates.keystorePassword, pem, keyPrivate, filesDir, IotCertificates.keystoreName, clientId);
    }

  public Observable<JsonObject> getKeyStoreProvider() {
      return keyStoreProvider;
  }

   public boolean isConnected() {
       LgeLog.d("isConnected: "+this.connected);
      return this.connected;
  }

}
