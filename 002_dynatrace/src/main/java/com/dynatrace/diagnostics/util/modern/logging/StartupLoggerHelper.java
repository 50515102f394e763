package com.dynatrace.diagnostics.util.modern.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class StartupLoggerHelper
{
    final static String STARTUP = ".Startup";


	/**
	 * Creates a Startup logger with the given name and its own console handler, which
	 * writes to sysout if a parent already uses a sysout handler.
	 *
	 * @param name the name of the logger which will appended with ".Startup"
	 * @param defaultLevel the default log level for the startup logger, may be overriden by system property
	 * @return
	 */
	public static Logger createStartupLogger(String name, Level defaultLevel) {
        Logger logger = Logger.getLogger(name + STARTUP);
        // Uses its own handler only, so output is neither duplicated nor subject to the root
        // logger's filters.
        logger.setUseParentHandlers(false);

        // Shares the console system property with RootLogger, so one override controls both.
        Level level =   RootLogger.getLevelFromSystemProperty(defaultLevel,RootLogger.PROPERTY_LOGLEVEL_CONSOLE);

        logger.setLevel(level);

                ConsoleHandler consoleHandler;

                // Matches the stream already in use. If an ancestor prints via SysoutHandler, use
                // stdout; otherwise use the plain ConsoleHandler, which writes to stderr. This is
                // decided once, at creation.
                if( hasSysoutAsParentHandler(logger) )
                    consoleHandler=new RootLogger.SysoutHandler();
                else
                    consoleHandler=new ConsoleHandler();

                consoleHandler.setFormatter(new StartupLoggerFormater());
                consoleHandler.setLevel(level);
                logger.addHandler(consoleHandler);

		return logger;
	}

    static boolean hasSysoutAsParentHandler(Logger logger) {

        // Walks every ancestor up to the unnamed logger. A SysoutHandler added to an ancestor
        // later is not seen.
        for(Logger parent=logger.getParent();parent!=null;parent=parent.getParent())
        {
            for( Handler handler : parent.getHandlers() ) {

                if( handler instanceof RootLogger.SysoutHandler ) {
                    return true;
                }
            }
        }

        return false;
    }
}
