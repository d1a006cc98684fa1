/*
 * Builds per-id log4j loggers that write to both the console appender of the shared
 * "frameplus.user" logger and a rolling file named after the id. getUserDebugLogger is
 * synchronized and returns any logger log4j already knows by that name, so appenders are attached
 * only once per id. The two getLogger overloads hand out the shared logger or delegate to that
 * builder.
 */
package com.ixbevan.frameplus.log;

import com.tys.frameplus.common.Constant;

import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class DebugLogger {
	
	protected static final String USER_LOGGER_NAME = "frameplus.user";
	
	protected static final String USER_PATTERN_STRING = "%5p %d{yyyy-MM-dd HH:mm:ss} [%t] (%F:%L) %x  %m%n";
	
	protected static final String CONSOLE_APPENDER_STRING = "CONSOLE_APPENDER"; 

	static synchronized public Logger getUserDebugLogger(String uniqueId) {
		
		// LogManager.exists returns null for an unknown name, so a repeat call skips setup rather
		// than stacking more appenders.
		Logger ret_log = LogManager.exists(uniqueId);
		
		if (ret_log != null) {
			return ret_log;
		} else {
		//-- 레벨과 CONSOLE_APPENDER 는 USER_LOGGER_NAME 로거에 선언된 것을 참조한다.
			Logger base = LogManager.getLogger(USER_LOGGER_NAME);
			
			Level _level = base.getLevel();
			
			PatternLayout _layout = new PatternLayout(USER_PATTERN_STRING);
			
			ConsoleAppender _appender = (ConsoleAppender)base.getAppender(CONSOLE_APPENDER_STRING);
			
			// For id "u01" the file is FRAMEPLUS_HOME + "/logs/debug/u01.log".
			String fileName = Constant.FRAMEPLUS_HOME+"/logs/debug/"+uniqueId+".log";
	
			RollingFileAppender _userAppender;
			
			try {
				_userAppender = new RollingFileAppender(_layout, fileName, true);
			} catch (IOException e) {
				e.printStackTrace();
				
				// No logger named uniqueId has been created yet at this point, so a later call
				// retries the whole setup.
				return getLogger();
			}  
			
			// Keeps one rolled backup besides the active file.
			_userAppender.setMaxBackupIndex(1);
			
			Logger logger = Logger.getLogger(uniqueId);
			
			logger.setLevel(_level);
			
			logger.addAppender(_appender);
			
			logger.addAppender(_userAppender);
	
			return LogManager.getLogger(uniqueId);
		}
	}

	static public Logger getLogger() {
		return LogManager.getLogger(USER_LOGGER_NAME);
	}
	
	static public Logger getLogger(String uniqueId) {
		return getUserDebugLogger(uniqueId);
	}
		
}
