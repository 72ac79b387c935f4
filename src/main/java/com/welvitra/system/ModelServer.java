/*
 * Answers commands passed through files in the working directory. openReadChannel polls every 10
 * ms for the signal file, then locks the pipe file and deletes the signal. It decodes the pipe
 * file's UTF-16LE content as a command and passes it to commandHandler. It writes the reply in the
 * same encoding over the start of the pipe file, truncates the file to the reply's length and
 * releases the lock.
 */
package com.welvitra.system;

import com.welvitra.utils.Development;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public class ModelServer {

	public final static String pipeName = "BWM_Model_Pipe";
	public final static String signalFileName = "BWM_Model_Signal";
	public final static String COPEN = ".open";
	public static String mainClassName = "org.netbeans.Main";

	private static File pipeFile = null;

	/**
	 * For example, ".open" is answered with "nepo.", and any command starting with ".open" also
	 * runs openJBWM before the reply is built.
	 */
	private String commandHandler (String aInitialCommand, String[] params) {
		Development.println("<<"+aInitialCommand);
		StringBuffer result = new StringBuffer();
		result.append(aInitialCommand);

		if (result.toString().startsWith(COPEN)) {
			openJBWM(params);
		}

		// the reply is the reversed command
		result.reverse();

		Development.println(">>" + aInitialCommand);
		return result.toString();
	}

	/**
	 * Waits for the signal file, then reads a UTF-16LE command from the pipe file
	 * under a file lock and writes the reply back into the same file.
	 */
	public void openReadChannel(String[] params) throws FileNotFoundException, IOException, InterruptedException {
		String fileName = pipeName;
		boolean quit = false;

		RandomAccessFile raf = null;
		FileLock rl = null;
		FileChannel fc = null;
		File signalFile = new File(signalFileName);

		Charset charsetA = Charset.forName("UTF-16LE");
		CharsetDecoder decoderA = charsetA.newDecoder();
		CharsetEncoder encoderA = charsetA.newEncoder();
		if (pipeFile == null) {
			pipeFile = new File(fileName);
		}
		if (raf == null) {
			raf = new RandomAccessFile(pipeFile, "rwd");
			fc = raf.getChannel();
		}
		CoderResult cr;
		do {
			// With no signal file there is no pending request, so it keeps polling.
			if (signalFile.exists() == false) {
				Thread.sleep(10);
				continue;
			}
			// An exclusive lock over the whole range blocks until any other holder releases it.
			rl = fc.lock(0, Long.MAX_VALUE, false);
			try {
				signalFile.delete();
				if (rl == null) {
					throw new IOException("Cannot get lock ... ");
				}
				long length = fc.size();
				ByteBuffer bb = ByteBuffer.allocate((int) length + 10);
				int ret;
				int outSize = 0;
				fc.position(0);
				do {
					ret = fc.read(bb);
				} while (ret != -1 && ret != 0);
				bb.flip();
				// An empty pipe file skips decoding, so outSize stays 0 and the truncate below
				// leaves the file empty.
				if (bb.limit() != 0) {
					// For UTF-16LE the average is 0.5 chars per byte, so a 20-byte request gets a
					// buffer of 10 + 100 = 110 chars.
					CharBuffer cb = CharBuffer.allocate((int)(decoderA.averageCharsPerByte() * bb.limit()) + 100);
					decoderA.reset();
					cr = decoderA.decode(bb, cb, true);
					cb.flip();
					int inpSuze = cb.limit();
					String key = new String(cb.subSequence(0, inpSuze).toString());
					cb.clear();
					bb.clear();

					/**
					 * handling command
					 */
					String value = commandHandler(key, params);
					// After clear() the limit equals the capacity, so the buffer is replaced only
					// when the reply is longer.
					if (cb.limit() < value.length()) {
						cb = CharBuffer.allocate(value.length()+10);
					}
					cb.put(value);
					cb.flip();

					/**
					 * Write message back
					 */
					encoderA.reset();
					fc.position(0);
					int numberBytes = 0;
					// An overflow writes the filled chunk and encodes again; an underflow means
					// all input is encoded, so numberBytes is the reply size, e.g. 10 bytes for
					// "nepo.".
					for (;;) {
						cr = encoderA.encode(cb, bb, true);
						if(cr.isError()) {
							// Treat the error
							throw new IOException("Encoding error");
						}
						bb.flip();
						numberBytes += fc.write(bb);
						if (cr.isUnderflow()) {
							outSize = numberBytes;
							break;
						}
						bb.clear();
					}
					cb.clear();
					bb.clear();
				}
				// Cuts off request bytes left beyond the reply.
				fc.truncate(outSize);
				fc.force(false);
			} finally {
				// The finally block releases the lock even when decoding, encoding or writing
				// throws.
				if (rl != null) {
					rl.release();
				}
				rl = null;
			}
		} while (quit == false);
		if (fc != null) {
			fc.close();
		}
		if (raf != null) {
			raf.close();
		}
	}

	// Only looks up the entry point of the main class; it is not invoked.
	private void openJBWM(String[] params) {
		try {
			Development.println( "openJBWM............");
			Development.println( "Thread.currentThread().getContextClassLoader().loadClass(ModelServer.mainClassName");
			// Any failure here is only logged, so commandHandler still returns its reply.
			Class c = Thread.currentThread().getContextClassLoader().loadClass(mainClassName);
			c.getMethods();
			c.getMethod("main", new Class[]{String[].class});
			Development.println("end invoke...");
		} catch (Exception ex) {
			Development.println(ex.toString());
		}
	}

}
