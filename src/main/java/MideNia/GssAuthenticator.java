/*
 * Accepts Kerberos GSS-API security tokens on the service side. login must run first: it builds an
 * in-memory JAAS configuration for the Krb5 login module as a non-initiator that stores its keys,
 * answers the name and password prompts from userName and password, and logs in. acceptToken then
 * runs under the logged-in Subject, creating one GSSContext on its first call and passing each
 * incoming token to it, returning the reply token. Because the context is kept between calls, a
 * handshake spanning several tokens continues in the same context, and isEstablished reports when
 * it is complete.
 */
package MideNia;

import java.security.PrivilegedAction;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;

class GssAuthenticator {
  
  /**
   * Null until the first acceptToken call, then reused for every later token.
   */
  private GSSContext context = null;
  private LoginContext loginContext = null;
  private String principal = "";
  private String service = "";
  private String userName = "";
  private String password = "";

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Logs the service principal userName in to Kerberos with password, keeping its keys, so that
   * acceptToken can accept client tokens.
   */
  public void login() {
    try {
      // Returns the same single entry for any name asked for, so the name given to LoginContext
      // needs no external JAAS file.
      Configuration config = new Configuration() {
        @Override
        public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
          return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
              AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
              Map.of("principal", userName, "isInitiator", "false", "storeKey", "true")) };
        }
      };
      // Answers only name and password callbacks; any other callback kind is left unanswered.
      loginContext = new LoginContext("GssAuthenticator", null, callbacks -> {
        for (Callback c : callbacks)
          if (c instanceof NameCallback)
            ((NameCallback) c).setName(userName);
          else if (c instanceof PasswordCallback)
            ((PasswordCallback) c).setPassword(password.toCharArray());
      }, config);
      loginContext.login();
    } catch (Exception ex) {
      throw new IoException(ex);
    }
  }

	public byte[] acceptToken(byte[] inputToken) {
		try {
		  // One-element array lets the anonymous action hand a failure back out, since run cannot
		  // throw checked exceptions; the action returns null in that case.
		  final IoException[] ioEx = {null};
			PrivilegedAction<byte[]> acceptContext = new PrivilegedAction<byte[]>() {
		    public byte[] acceptContext() {
          try {
      		  if (context == null) {
      		      GSSManager manager = GSSManager.getInstance();
      		      // A null credential makes this an acceptor context using default credentials,
      		      // which here come from the Subject passed to doAs.
      		      context = manager.createContext((GSSCredential)null);  
      		  }
            return context.acceptSecContext(inputToken, 0, inputToken.length);
  		    } catch (Exception ex) {
  		        ioEx[0] = new IoException(ex);
  	        }
  		    return null;
		    }
  		  @Override
  		  public byte[] run() {
  		    return acceptContext();
  		  }
      };

      // loginContext is null unless login ran, and the resulting failure is wrapped by the catch
      // below.
      byte[] result = Subject.doAs(loginContext.getSubject(), acceptContext);
      if (ioEx[0] != null)
        throw ioEx[0];
      return result;
		} catch (Exception ex) {
		    throw new IoException(ex);
		}
	}
	
  public boolean isEstablished() {
    // Reports false before any token has been accepted.
    return (context == null)? false : context.isEstablished();
  }
}
