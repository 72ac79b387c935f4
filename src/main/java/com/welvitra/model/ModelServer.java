/*
 * Runs a file-based request loop: a client writes a text query into a pipe file and then creates a
 * signal file, and openReadChannel waits for that signal, locks the pipe file exclusively, reads
 * and decodes the query, answers it through queryHandler and writes the answer back into the same
 * file. Queries have the form >command:argument and are dispatched to read and write calls on the
 * shared Model or to the open, hello, close and quit commands; replies start with < on success and
 * ! on failure. The loop ends once a reply equals <quit, after which the process exits.
 */
package com.welvitra.model;

import com.welvitra.db.api.DBException;
import com.welvitra.model.spi.Model;
import com.welvitra.utils.Development;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.regex.Pattern;

public class ModelServer {
     /**
      * Command-line prefixes naming the pipe; the text after the colon is a base path to which
      * .pipe and .signal are appended.
      */
     public static final String pipeArgv1 = "-pipe:";
     public static final String pipeArgv2 = "--pipe:";
     
     /**
      * Used when no pipe argument is given; these names get no extension.
      */
     public static final String defPipeFileName = "BWM_Model_Pipe";
     
     public static final String defSignalFileName = "BWM_Model_Signal";

     public static final String pipeFileExt = ".pipe";
     
     public static final String signalFileExt = ".signal";

     public static final String mainClassName = "org.netbeans.Main";
     
     public static final String REQUEST_PARSE_ERROR = "parsing_error";
     
     public static final String UNEXPECTED_EXCEPTION_ERROR = "unexpected_exception";
     
     //===< commands >===
     public static final String CMDHELLO = "hello";
     
     public static final String 	CMDOPEN = "open";
     
     public static final String 	CMDCLOSE = "close";
     
     public static final String 	CMDQUIT = "quit";
     
     public static final String 	CMDREAD = "read";
     
     public static final String 	CMDWRITE = "write";

     /**
      * One Model instance serves every request, taken when the class loads.
      */
     private static Model model = Model.Factory.getInstance();
     
     private static Object serverLock = new Object();
     
     private static final Pattern cmdKeySplit = Pattern.compile(":");
     
     private static final Pattern keyValueSplit = Pattern.compile("=");

     //=== < members > ===
     private boolean quit = false;
     
     /**
      * Static, so the pipe file resolved by a first call is reused by later calls even if they
      * pass different arguments.
      */
     private static File pipeFile = null;

     public ModelServer() {
     }

     /**
      * Serves requests until quit, then closes the channel and ends the JVM with System.exit(0),
      * so it never returns normally. Text on the pipe is UTF-16LE in both directions.
      */
     public void openReadChannel( String[] args ) throws FileNotFoundException,IOException,InterruptedException {
          RandomAccessFile raf = null;
          FileLock		readLock = null;
          FileChannel		fc = null;

          // Create a charset
          Charset charsetA = Charset.forName("UTF-16LE"); // utf-8|UTF-16LE|Windows-1251
          // Get the decoder
          CharsetDecoder decoderA = charsetA.newDecoder();
          CharsetEncoder encoderA = charsetA.newEncoder();

          String pPipeFilePath = getPipeFilePath( args );
          String pipeFileName;
          String signalFileName;
          if( pPipeFilePath == null || pPipeFilePath.length() == 0 ) {
               pipeFileName = defPipeFileName;
               signalFileName = defSignalFileName;
          }
          else {
               pipeFileName = new StringBuffer().append(pPipeFilePath).append(pipeFileExt).toString();
               signalFileName = new StringBuffer().append(pPipeFilePath).append(signalFileExt).toString();
          }
          {
               Development.println( new StringBuffer().append(">> Pipe: ").append(pipeFileName).append(", Signal: ").append(signalFileName).toString() );
          }
          File signalFile = new File(signalFileName);

          if( pipeFile == null )
               pipeFile = new File(pipeFileName);
          if( raf == null ) {
               // Mode rwd makes each change to the file content reach the storage device
               // synchronously.
               raf = new RandomAccessFile(pipeFile, "rwd");
               fc = raf.getChannel();
          }

          while(true) {

               // Polls every 10 ms; the signal file's presence means a complete query is waiting
               // in the pipe.
               while( !signalFile.exists() )
                    Thread.sleep(10L);

               // read query

               readLock = fc.lock(0, Long.MAX_VALUE, false);
               try {
                    // The signal is removed while the lock is held, so the client can create it
                    // again for its next query.
                    signalFile.delete();
                    if (readLock == null) {
                         throw new IOException("Cannot get lock ... ");
                    }

                    long length = fc.size();
                    // Room for the whole file plus 10 bytes; the same buffer is reused when
                    // encoding the reply, so a longer reply is written in several passes below.
                    ByteBuffer bb = ByteBuffer.allocate( (int) length + 10 );

                    fc.position(0L);
                    int ret ;
                    // Reads until end of file or until a read returns no bytes.
                    do {
                         ret = fc.read(bb);
                    } while( ret != -1 && ret != 0 );

                    bb.flip();

                    int outSize = 0;
                    // An empty pipe skips handling and leaves outSize at 0, so the file is
                    // truncated to empty.
                    if( bb.limit() != 0 ) {
                         // averageCharsPerByte is 0.5 for UTF-16LE, so a 40-byte query gets room
                         // for 0.5 * 40 + 100 = 120 chars.
                         CharBuffer cb = CharBuffer.allocate((int) (decoderA.averageCharsPerByte() * bb.limit()) + 100);
                         decoderA.reset();

                         CoderResult cr = decoderA.decode(bb, cb, true);
                         cb.flip();

                         int inpSuze = cb.limit();
                         String key = new String(cb.subSequence(0, inpSuze).toString());
                         cb.clear();
                         bb.clear();

                         // -------------------------------------
                         // >>> handle query

                         String value = queryHandler(key, args);
                         {
                              // quit follows the reply text, ignoring case, so it becomes true
                              // exactly when the reply is <quit as quitJBWM returns, and false
                              // after any other reply.
                              quit = value.equalsIgnoreCase("<quit");
                              Development.println(value);
                         }
                         // <<< handle query
                         // -------------------------------------

                         // longer then char buffer -- increase char buffer
                         if( cb.limit() < value.length() ) {
                              // special case -- strings more then we prepared for
                              cb = CharBuffer.allocate( value.length() + 10 );
                         }
                         cb.put(value);
                         cb.flip();

                         encoderA.reset();

                         // The reply overwrites the file from its start; the truncate below drops
                         // leftover bytes from a longer query.
                         fc.position(0);

                         int numberBytes = 0;
                         // Each pass encodes as much as fits in bb and writes it; overflow means
                         // chars remain, underflow means all were encoded. E.g. a 20-byte query
                         // gives a 30-byte bb holding 15 UTF-16LE chars per pass, so a 100-char
                         // reply takes 7 passes.
                         while(true) {

                              cr = encoderA.encode(cb, bb, true);
                              if( cr.isError() ) {
                                   throw new IOException("Encoding error");
                              }
                              bb.flip();
                              numberBytes += fc.write(bb);
                              if( cr.isUnderflow() ) {

                                   outSize = numberBytes;

                                   cb.clear();
                                   bb.clear();

                                   break;
                              }
                              bb.clear();
                         }
                    }
                    // Cutting the file to the reply's byte count leaves only the reply for the
                    // client, and force pushes the content to storage before the lock is released.
                    fc.truncate(outSize);
                    fc.force(false);

               } catch( Throwable th) {
                    th.printStackTrace();

               } finally {
                    if( readLock != null )
                         readLock.release();
                    readLock = null;
               }
               if( quit )
                    break; // while loop
          }
          if(fc != null )
               fc.close();
          if( raf != null )
               raf.close();
          // Ends the whole process, not only this loop.
          System.exit(0);
     } // openReadChannel()

     /**
      * Splits >command:argument at the first colon after the leading >, e.g. >write:a.b=1 gives
      * {"write", "a.b=1"} and >hello gives {"hello", null}. A null or empty query, or one not
      * starting with >, raises a DBException whose message begins with parsing_error.
      */
     protected String[] parseQuery( String query )
          throws DBException
     {
          String[] tokens = new String[2];
          if( query==null)
               throw new DBException( "parsing_error empty query" );
          if( query.length() == 0 ) {
               throw new DBException( "parsing_error empty query" );
          }
          if( ! query.startsWith( ">" ) ) {
               throw new DBException( new StringBuffer().append("parsing_error [").append(query).append("]?").toString() );
          }
          String[] parts = cmdKeySplit.split(query.substring(1), 2);
          tokens[0] = parts[0];
          if( parts.length > 1 )
               tokens[1] = parts[1];
          else tokens[1] = null;

          return tokens;
     } // parseQuery()

     /**
      * Returns the text after the first colon of the first argument starting with -pipe: or
      * --pipe:, e.g. --pipe:work gives work and thus the files work.pipe and work.signal; null
      * when no argument matches.
      */
     private String getPipeFilePath( String[] args ) {
          String sPath = null;
          for( int i = 0; i < args.length; ++i ) {
               if( args[i].startsWith(pipeArgv1) || args[i].startsWith(pipeArgv2) ) {
                    sPath = args[i].substring(args[i].indexOf(':')+1);
                    break;
               }
               if( args[i].startsWith(pipeArgv2) ) {
                    sPath = args[i].substring(pipeArgv2.length()+1);
                    break;
               }
          }
          return sPath;
     }

     /**
      * Turns one query into one reply string; exceptions from parsing and from the handlers become
      * replies instead of propagating. A known command answers with its handler's text, an unknown
      * one gives !command:query;, e.g. >bogus gives !bogus:>bogus;, and a failure gives
      * !command:ExceptionClass;message=...; with non-DBException errors also tagged
      * unexpected_exception and their stack trace printed. If parsing itself fails, the reply
      * carries the initial command name set below.
      */
     protected String queryHandler( String query, String[] args ) {
          Development.println( );
          Development.println( query );

          // parse query

          String cmd="unkonwnCommand";
          try {
               String[] tokens = parseQuery(query);
               cmd = tokens[0];

               if(CMDREAD.equals(cmd)) {
                    if( tokens.length < 2)
                         throw new DBException( "parsing_error-empty key" );
                    return readJBWM(tokens[1]);
               }
               else if(CMDWRITE.equals(cmd)) {
                    if( tokens.length < 2)
                         throw new DBException( "parsing_error-empty key" );
                    return writeJBWM(tokens[1]);
               }
               else if( CMDOPEN.equals(cmd) ) {
                    return openJBWM(args);
               }
               else if( CMDCLOSE.equals(cmd) || CMDQUIT.equals(cmd) ) {
                    return quitJBWM();
               }
               else if( CMDHELLO.equals(cmd) ){
                    return prepareResponse(CMDHELLO).toString();
               }
          } catch( DBException.SetupIsNotCompleated ex ) {
               return new StringBuffer().append("!").append(cmd).append(":").append(ex.getClass().getName()).append(
                    ";message=").append(ex.getMessage()).append(";").toString();
          } catch( DBException ex ) {
               return new StringBuffer().append("!").append(cmd).append(":").append(ex.getClass().getName()).append(
                    ";message=").append(ex.getMessage()).append(";").toString();
          } catch( Throwable ex ) {
               ex.printStackTrace();
               return new StringBuffer().append("!").append(cmd).append(":").append(UNEXPECTED_EXCEPTION_ERROR).append("=").append(
                    ex.getClass().getName()).append(";message=").append(ex.getMessage()).append(";").toString();
          }

          return new StringBuffer().append("!").append(cmd).append(":").append(query).append(";").
               toString();
     } // queryHandler()

     /**
      * Loads the class named by mainClassName through the thread's context class loader and calls
      * its static main with this server's own arguments, then replies <open. Reflection failures
      * propagate and queryHandler reports them as unexpected exceptions.
      */
     protected String openJBWM(String[] params) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
          // load class

          Class c = java.lang.Thread.currentThread().getContextClassLoader().loadClass(mainClassName);
          c.getMethods();
          
          Method m = c.getMethod("main", new Class[]{String[].class});

          m.invoke(null, new Object[] {params});

          java.lang.StringBuffer sb = this.prepareResponse(CMDOPEN);
          return sb.toString();
     }

     /**
      * Each success reply starts with < and the command name; callers append any payload to the
      * returned buffer.
      */
     protected StringBuffer prepareResponse( String cmd ) {
          StringBuffer sb = new StringBuffer();
          sb.append("<");
          sb.append( cmd );
          return sb;
     }

     /**
      * Replies <read: followed by what model.readValue returns for the key.
      */
     protected String readJBWM( String key ) {
          java.lang.StringBuffer sb = prepareResponse(CMDREAD);
          sb.append(":");
          sb.append(model.readValue(key, ""));

          return sb.toString();
     }

     /**
      * Stores the key and value through the model and replies <write with no payload; a
      * DBException is printed here and rethrown so queryHandler builds the ! reply.
      */
     protected String writeJBWM(String query) throws DBException {
          java.lang.StringBuffer sb = prepareResponse(CMDWRITE);
          try {
               String[] tokens = parseWriteQuery(query);
               model.writeValue(tokens[0],tokens[1]);
          }
          catch( DBException ex) {
               ex.printStackTrace();
               throw ex;
          }

          return sb.toString();
     }

     /**
      * Splits at the first =, so a.b=1=2 gives {"a.b", "1=2"} and a.b gives {"a.b", ""}; an empty
      * key, as in =1, is rejected.
      */
     protected String[] parseWriteQuery( String query ) throws DBException {

          String resSplit[] = keyValueSplit.split(query, 2);

          String tokens[] = new String[2];

          if( resSplit == null || resSplit.length < 1 || resSplit[0].length() == 0 ) {
               throw new DBException( "wrong write query ? " + query );
          }
          tokens[0] = resSplit[0];
          if( resSplit.length < 2 || resSplit[1] == null  ) {
               tokens[1] = "";
          } else tokens[1] = resSplit[1];

          return tokens;
     } // parseWriteQuery()

     /**
      * Sets quit and replies <quit; openReadChannel recomputes quit from that reply text and
      * leaves its loop.
      */
     protected String quitJBWM() {
          java.lang.StringBuffer sb = prepareResponse(CMDQUIT);

          quit = true;
          return sb.toString();
     }
}
