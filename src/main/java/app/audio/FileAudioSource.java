package app.audio;

import audio.codec.Mp3HeaderParser;
import audio.pipeline.AudioType;
import audio.pipeline.LevelAudioChunk;
import cache.manager.AssetFileManager;
import cache.manager.AssetStream;
import cache.manager.FileContext;
import android.oem.OemLog;
import cache.manager.TaskExecutor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import android.oem.HandlerOem;
import util.ArgChecker;

/**
 * AudioSource that reads audio data from a raw audio file.
 */
public class FileAudioSource extends ControlledAudioSource<LevelAudioChunk>
{
	/**
	 * Parser for MP3 frame headers and frames.
	 */
	public Mp3HeaderParser _Mp3Decoder = null;

	/**
	 * Path part of URI
	 */
	public String path;

	/**
	 * Asset manager for reading asset file URIs
	 */
	public final AssetFileManager assetManager;

	/**
	 * Indicates whether the sample data is little endian or big endian.
	 */
	public boolean littleEndian;

	/**
	 * FileInputStream the audio data is read from.
	 */
	public FileInputStream _fis = null;

	/**
	 * Asset stream the FileInputStream is opened from.
	 */
	public AssetStream _stream;

	/**
	 * Asset resource id
	 */
	public final int _resId;

	/**
	 * Asset resource context
	 */
	public final FileContext _res;

	/**
	 * Buffer length in milliseconds.
	 */
	public final int _bufferLengthMs;

	/**
	 * Buffer for reads.
	 */
	public byte[] buffer;

	/**
	 * Frame index count.
	 */
	public int frameCount = 0;

	/**
	 * Set once this source has finished reading.
	 */
	public boolean _finished = false;

	/**
	 * Schedules the timed file reads.
	 */
	public TaskExecutor _scheduler;
	
	/**
	 * The task used to read from the file
	 */
	public Runnable _timerTask;

	/**
	 * Construct a FileAudioSource object.
	 * 
	 * @param type
	 *            audio encoding for this audio source.
	 * @param bufferLengthInMs
	 *            buffer length in ms.
	 * @param path
	 *            path part of URI
	 * @param assetManager
	 *            asset manager for reading asset file URIs
	 * @param littleEndian
	 *            flag indicating whether the sample data is little endian or big endian.
	 */
	public FileAudioSource( final AudioType type, final int bufferLengthInMs, final String path, final AssetFileManager assetManager, final boolean littleEndian )
	{
		this(type, bufferLengthInMs, path, assetManager, littleEndian, null);
		
	}

	/**
	 * Construct a FileAudioSource object with the given scheduler.
	 * 
	 * @param type
	 *            audio encoding for this audio source.
	 * @param bufferLengthInMs
	 *            buffer length in ms.
	 * @param path
	 *            path part of URI
	 * @param assetManager
	 *            asset manager for reading asset file URIs
	 * @param littleEndian
	 *            flag indicating whether the sample data is little endian or big endian.
	 * @param scheduler
	 * 			  scheduler for this audio source.
	 */
	public FileAudioSource( final AudioType type, final int bufferLengthInMs, final String path, final AssetFileManager assetManager, 
	        final boolean littleEndian, final TaskExecutor scheduler)
	{
		super(type, null, scheduler);
		// GSM_FR_8K requires an even buffer length in milliseconds.
		if (type == AudioType.GSM_FR_8K)
			ArgChecker.checkArgument( "bufferLengthInMs", "multiple of two", (bufferLengthInMs % 2 == 0) );
		this.path = path;
		this.littleEndian = littleEndian;
		_resId = -1;
		_res = null;
		_bufferLengthMs = bufferLengthInMs;
		this.assetManager = assetManager;
	}

	/**
	 * Construct a FileAudioSource object without an asset manager.
	 * 
	 * @param type
	 *            audio encoding for this audio source.
	 * @param bufferLengthInMs
	 *            buffer length in ms.
	 * @param path
	 *            path part of URI
	 * @param littleEndian
	 *            flag indicating whether the sample data is little endian or
	 *            big endian.
	 */
	public FileAudioSource( final AudioType type, final int bufferLengthInMs, final String path, final boolean littleEndian )
	{
		this(type, bufferLengthInMs, path, null, littleEndian);
	}
	
	
	/**
	 * Construct a FileAudioSource object. Equivalent to specifying a buffer length of 400 milliseconds.
	 * 
	 * @param type
	 *            audio encoding for this audio source.
	 * @param path
	 *            path part of URI
	 */
	public FileAudioSource( final AudioType type, final String path )
	{
		// Defaults: 400 ms, little endian, no asset manager.
		this( type, 400, path, true );	// 400ms buffer size
	}
	
	/**
	 * Close errors are ignored, so stop() is still reached.
	 */
	public final void releaseResources() {
		if (_scheduler != null) {
			_scheduler.execute(_timerTask);
		}
		if (_fis != null) {
			try {
				_fis.close();
			} catch (IOException e) {
				// do nothing
			}
		}
		if (_stream != null) {
			_stream.close();
		}
		stop();
	}

	@Override public boolean supportsFormat( final AudioType frmt )
	{
		final AudioType.Encoding enc = frmt.encoding;
		if( enc == AudioType.Encoding.PCM_16 )
		{
			final int rate = frmt.sampleRate;
			return rate == 8000 || rate == 11025 || rate == 16000 || rate == 22050 || rate == 44100 || rate == 48000;
		}
		return enc == AudioType.Encoding.ULAW || enc == AudioType.Encoding.GSM_FR
				|| enc == AudioType.Encoding.AMR0 || enc == AudioType.Encoding.AMR1
				|| enc == AudioType.Encoding.AMR2 || enc == AudioType.Encoding.AMR3
				|| enc == AudioType.Encoding.AMR4 || enc == AudioType.Encoding.AMR5
				|| enc == AudioType.Encoding.AMR6 || enc == AudioType.Encoding.AMR7
				|| enc == AudioType.Encoding.MP3_128KBPS
				|| enc == AudioType.Encoding.SPEEX || enc == AudioType.Encoding.OPUS;
	}

	/**
	 * Request this audio source to stop recording.
	 */
	@Override public void stopRecordingInternal()
	{
		// Repeated stop requests do nothing, so finishRecording runs at most once per run.
		if( _finished )
		{
			return;
		}

		_finished = true;
		releaseResources();
		
		finishRecording();
	}

	/**
	 * Start recording audio.
	 */
	@Override
	public boolean startRecordingInternal(final AudioType frmt)
	{
		_finished = false;
		frameCount = 0;
		// A fresh scheduler is created on every start. The scheduler passed to the constructor is
		// not stored in _scheduler.
		_scheduler = new HandlerOem();
		
		try
		{
			// Every constructor sets _resId to -1, so a null path returns false here.
			if ( path == null ) {
				if( _resId == -1 )
				{
					OemLog.error( this, "startRecordingInternal() FileInputStream has not been created!!!" );
					return false;	// not fully constructed!
				}
				
				if ( _res == null ) {
					OemLog.error( this, "startRecordingInternal() FileInputStream has not been created!!!");
					return false;
				}
				_stream = _res.openAssetAt( _resId );
				if ( _stream == null ) {
					throw new IllegalArgumentException("resourceId must refer to an uncompressed resource");
				}
				_fis = _stream.openStream();
			} else {
				// Absolute paths, and any path when there is no asset manager, open as plain
				// files. Relative paths go through assetManager.
				if ( new File( path ).isAbsolute() || assetManager == null) {
					final File file = new File( path );
					_fis = new FileInputStream( file );
				} else {
					_fis = assetManager.openInputStream(path);
				}
			}
		}
		catch( final FileNotFoundException e )
		{
			// Marking the source finished makes a later stop request return early.
			OemLog.error( this, "startRecordingInternal() FileNotFoundException!!!" );
			_finished = true;
			return false;
		}

		notifyListenerStarted();

		int length = -1;
			
		if( frmt.encoding == AudioType.Encoding.PCM_16 )
		{
			// Two bytes per sample, so 400 ms at 8000 Hz is 400 * 16000 / 1000 = 6400 bytes.
			if( frmt.sampleRate == 8000 )
			{
				// 16-bit samples: 2 bytes per sample
				length = _bufferLengthMs * 16000 / 1000;
			}
			else if( frmt.sampleRate == 11025 )
			{
				length = _bufferLengthMs * 22050 / 1000;
			}
			else if( frmt.sampleRate == 16000 )
			{
				length = _bufferLengthMs * 32000 / 1000;
			}
			else if( frmt.sampleRate == 22050 )
			{
				length = _bufferLengthMs * 44100 / 1000;
			}
			else if( frmt.sampleRate == 44100 )
			{
				length = _bufferLengthMs * 88200 / 1000;
			}
			else if( frmt.sampleRate == 48000 )
			{
				length = _bufferLengthMs * 96000 / 1000;
			}
		}
		else if( frmt.encoding == AudioType.Encoding.ULAW )
		{
			// One byte per sample at 8000 Hz, so 400 ms is 3200 bytes.
			length = _bufferLengthMs * 8000 /1000;
		}
		else if( frmt.encoding == AudioType.Encoding.GSM_FR )
		{
			// for GSM_FR we read roughly 33 bytes for each 20 ms of audio
			length = _bufferLengthMs * 65 / 40;
		} 
		else if( frmt.encoding == AudioType.Encoding.AMR0 )
		{
			//for AMR0/AMR4.75 we read from the file 13 bytes for each 20 ms of audio
			length = _bufferLengthMs * 13 / 20;
		}
		else if( frmt.encoding == AudioType.Encoding.AMR1 )
		{	
			//for AMR1/AMR5.15 we read from the file 14 bytes for each 20 ms of audio
			length = _bufferLengthMs * 14 / 20;
		}
		else if( frmt.encoding == AudioType.Encoding.AMR2 )
		{
			//for AMR2/AMR5.90 we read from the file 16 bytes for each 20 ms of audio
			length = _bufferLengthMs * 16 / 20;
		}
		else if( frmt.encoding == AudioType.Encoding.AMR3 )
		{	
			//for AMR3/AMR6.70 we read from the file 18 bytes for each 20 ms of audio
			length = _bufferLengthMs * 18 / 20;
		}
		else if( frmt.encoding == AudioType.Encoding.AMR4 )
		{
			//for AMR4/AMR7.40 we read from the file 20 bytes for each 20 ms of audio
			length = _bufferLengthMs * 20 / 20;
		}		
		else if( frmt.encoding == AudioType.Encoding.AMR5 )
		{
			//for AMR5/AMR7.95 we read from the file 21 bytes for each 20 ms of audio
			length = _bufferLengthMs * 21 / 20;
		}
		else if( frmt.encoding == AudioType.Encoding.AMR6 )
		{
			//for AMR6/AMR10.2 we read from the file 27 bytes for each 20 ms of audio
			length = _bufferLengthMs * 27 / 20;
		}
		else if( frmt.encoding == AudioType.Encoding.AMR7 )
		{
			//for AMR7/AMR12.2 we read from the file 32 bytes for each 20 ms of audio
			length = _bufferLengthMs * 32 / 20;
		}
		else if( frmt.encoding == AudioType.Encoding.MP3_128KBPS){
			// for MP3 the buffer size comes from the frame header
			// A new parser is created on every start, so it reads from the stream just
			// opened, and the ID3 check runs for each run.
			_Mp3Decoder = new Mp3HeaderParser(_fis);
			_Mp3Decoder.checkID3Tag();
			length = _Mp3Decoder.parseHeader();	
		}

		
		// Rates and encodings not listed above leave length at -1 and keep the previous buffer.
		// SPEEX and OPUS size the buffer per frame from the length prefix.
		if ( length > 0 ) {
			buffer = new byte[length];
		}

		_timerTask = new Runnable()
		{
			@Override
			public void run()
			{
				// Stops a tick that is already queued from reading after the source has finished.
				if ( _finished )
					return;
				
				int numBytesRead = 0;
				boolean allDone = false;

				if((frmt.encoding == AudioType.Encoding.SPEEX) ||
						 (frmt.encoding == AudioType.Encoding.OPUS)){
					// Read long frame length as 7-bit bytes in MSB..LSB order
							byte[] oneByte = {0};
							int speexBufferLen = 0;
							boolean isMoreBytes = true;
							while (isMoreBytes) {
								try {
									numBytesRead = _fis.read( oneByte);
								} catch( final IOException e ) {
									OemLog.error( this, "TimerRunnable.run() reading header _fis.read() threw " + e + "!!!" );
									numBytesRead = 0;
								}
								if (numBytesRead == 1) {
									// Each prefix byte adds 7 bits, most significant first, and a
									// set high bit means another byte follows. Bytes 0x81, 0x05
									// give (1 << 7) | 5 = 133.
									speexBufferLen = (speexBufferLen <<  7) | ((oneByte[0] & 0x7F) >> 0);
									isMoreBytes = ((oneByte[0] & 0x80) != 0);
								} else {
							        OemLog.info( this, "allDone 1" );
									_finished = true;
									releaseResources();
									finishRecording();
									return;
								}
							}
							int remainingBytes;
							try {
								remainingBytes = _fis.available();
							} catch( final IOException e ) {
								OemLog.error( this, "TimerRunnable.run() _fis.available() threw " + e + "!!!" );
								remainingBytes = 0;
							}
							// The frame length must be positive and no larger than what
							// available() reports. Otherwise flush, then finish.
							if (speexBufferLen > 0 && speexBufferLen <= remainingBytes) {
								buffer = new byte[speexBufferLen];
							}
							else {
								OemLog.error( this, "Read file length error: speexBufferLen =" + speexBufferLen);
								requestFlush();
						        _finished = true;
								releaseResources();
								finishRecording();
								return;
							}
				}
				if(frmt.encoding == AudioType.Encoding.MP3_128KBPS ){
					int MP3Buffer = -1;
					int header = _Mp3Decoder.parseHeader();
					if (header > 0){	
						// The buffer is reallocated only when the frame size differs from the last
						// one.
						if(buffer.length != header){
							buffer = new byte[header];
						}
						MP3Buffer  = _Mp3Decoder.readFrame(buffer);
					}
					numBytesRead = MP3Buffer;
				}
				else{
					 // Read the raw pcmSamples here
					try
					{
						numBytesRead = _fis.read( buffer );
					}
					catch( final IOException e ) 
					{
						OemLog.error( this, "TimerRunnable.run() _fis.read() threw " + e + "!!!" );
						numBytesRead = 0;
					}
				}

				// Only -1 from the read ends the source. A read that threw was mapped to 0, so it
				// is retried on the next tick.
				if( numBytesRead == -1 ) {
					allDone = true;
				}
				if( numBytesRead > 0 )
				{
					LevelAudioChunk chunk;
					if( frmt.encoding == AudioType.Encoding.PCM_16 )
					{
						// Stopping one byte short keeps buffIdx + 1 in range. With an odd count
						// such as 7 bytes, 3 samples are built and the last byte is dropped.
						final int iterateLimit = numBytesRead - 1;//This so its not out of bounds
						final int pcmSize = numBytesRead / 2;	// 2 bytes is 1 pcm data
						final short[] pcmSamples = new short[pcmSize];

						for( int buffIdx = 0; buffIdx < iterateLimit; buffIdx += 2 ) {
							if( littleEndian ) {
								// Little endian puts the high byte second, so 0x34, 0x12 gives
								// 0x1234.
								pcmSamples[ buffIdx / 2 ] = (short) ( ( (int)buffer[ buffIdx + 1] << 8 & 0xFF00 ) | ( (int)buffer[ buffIdx ] & 0xFF ) );
							} else {
								pcmSamples[ buffIdx / 2 ] = (short) ( ( (int)buffer[ buffIdx ] << 8 & 0xFF00 ) | ( (int)buffer[ buffIdx + 1] & 0xFF ) );
							}
						}

						// The timestamp is the chunk index times the buffer length, so 400 ms
						// buffers give 0, 400, 800. Only PCM chunks advance frameCount.
						chunk = new LevelAudioChunk( frmt, pcmSamples, _bufferLengthMs * frameCount++ );
					}
					else
					{
						final byte[] tmp = new byte[ numBytesRead ];
						System.arraycopy( buffer, 0, tmp, 0, numBytesRead );

						// Non-PCM chunks always carry 100, whatever _bufferLengthMs is.
						chunk = new LevelAudioChunk( frmt, tmp, 100 );	// 100ms
					}

					handleNewAudio(chunk);
				}

				// Each tick reads one buffer, then reschedules itself _bufferLengthMs later, which
				// paces reads to playback time.
				if( allDone == false )
				{
					_scheduler.schedule(_timerTask,  _bufferLengthMs );
				}else{
				OemLog.info( this, "allDone 2" );
					_finished = true;
					releaseResources();
					finishRecording();
				}
			}
		};
		
		_scheduler.schedule(_timerTask, _bufferLengthMs);
		return true;
	}
}
