package com.esri.core.io;

    /**
     * <p>
     * <b>Security</b> insufficient privilege(s) to access the requested
     * resource.
     * </p>
     * <ul>
     * <li>{@link #AUTHENTICATION_FAILED}</li>
     * <li>{@link #UNTRUSTED_SERVER_CERTIFICATE}</li>
     * <li>{@link #TOKEN_INVALID}</li>
     * <li>{@link #TOKEN_SERVICE_NOT_FOUND}</li>
     * </ul>
     * 
     */
    public class EsriSecurityException extends Exception implements
            EsriErrorCode {

        private static final long serialVersionUID = 1L;

        /**
         * <p>
         * User credentials were invalid. Please supply a valid username and
         * password in order to access the secure service.
         * </p>
         */
        public static final int AUTHENTICATION_FAILED = -10001;

        /**
         * User supplied a token that was invalid or the validity of the token
         * has expired.
         */
        public static final int TOKEN_INVALID = -10002;

        /**
         * Unable to find a token service to generate a security token. A valid
         * token service URL must be specified.
         */
        public static final int TOKEN_SERVICE_NOT_FOUND = -10003;

        /**
         * Untrusted server certificate.
         */
        public static final int UNTRUSTED_SERVER_CERTIFICATE = -10004;

        /**
         * Stays -1 only when built from a cause alone. The other constructors store the given
         * code.
         */
        int code = -1;

        /**
         * Constructs a <code>EsriSecurityException</code> instance.
         * 
         * @param code
         *            Error code for the exception.
         * 
         */
        public EsriSecurityException(int code) {
          // The message is built from the code, e.g. code -10004 gives "EsriSecurityException[code
          // = -10004 msg = Untrusted server certificate.".
          super(getMSG(code));
          this.code = code;
        }

        public EsriSecurityException(int code, String msg) {
          super(msg);
          this.code = code;
        }

        public EsriSecurityException(int code, String msg, Throwable cause) {
          super(msg, cause);
          this.code = code;
        }

        /**
         * No code is given here, so getCode returns -1.
         */
        public EsriSecurityException(Throwable cause) {
          super(cause);
        }

        /**
         * Returns the error code describing this exception.
         * 
         * @return Error code.
         */
        public int getCode() {
          return code;
        } 

        /**
         * Maps the four codes above to fixed messages that embed the code. Any other value gets
         * the undefined-error text.
         */
        public static String getMSG(int code) {
          String msg;
          switch (code) {
            case UNTRUSTED_SERVER_CERTIFICATE:
              msg = "EsriSecurityException[code = " + code
                  + " msg = Untrusted server certificate.";
              break;
            case TOKEN_SERVICE_NOT_FOUND:
              msg = "EsriSecurityException[code = "
                  + code
                  + " msg = Unable to find a token service to generate a security token. A valid token service URL must be specified.";
              break;
            case TOKEN_INVALID:
              msg = "EsriSecurityException[code = "
                  + code
                  + " msg = User supplied a token that was invalid or the validity of the token has expired.";
              break;
            case AUTHENTICATION_FAILED:
              msg = "EsriSecurityException[code = "
                  + code
                  + " msg = User credentials were invalid. Please supply a valid username and password in order to access the secure service.";
              break;
            default:
              msg = "EsriSecurityException[Undefined error";
              break;

          }
          return msg;
        }

        @Override
        public String getDescription() {
          // Same text as getMessage: the caller's message, the one built by getMSG, or, for the
          // cause-only constructor, the cause's string form.
          return this.getMessage();
        }

      }
