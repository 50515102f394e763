/*
 * Picks which server ini file to manage from command-line arguments and builds the matching
 * DynaTraceIniFile.
 */
package com.dynatrace.diagnostics.util.configuration;

public enum ServerProcessType
{
	BACKEND
	{
		@Override
		public DynaTraceIniFile createIniFile() {
			return new BackendServerIniFile();
		}
	},
	FRONTEND
	{
		@Override
		public DynaTraceIniFile createIniFile() {
			return new FrontendServerIniFile();
		}
	},
	ANALYSISSERVER
	{
		@Override
		public DynaTraceIniFile createIniFile() {
			return new AnalysisServerIniFile();
		}
	};

	public abstract DynaTraceIniFile createIniFile();

	/**
	 * The first argument equal to -analyzer or -frontend decides the type, and BACKEND is returned
	 * when neither appears or args is null. For {"-frontend","-analyzer"}, the loop stops at index
	 * 0 with FRONTEND.
	 */
	public static ServerProcessType getServerType(String[] applicationArgs)
	{
		ServerProcessType type = BACKEND;

		if (applicationArgs != null) 
		{
			for (int t = 0; t < applicationArgs.length; t++) 
			{
				if (applicationArgs[t].equals("-analyzer"))
				{
					type = ANALYSISSERVER;
					break;
				}
				else if (applicationArgs[t].equals("-frontend"))
				{
					type = FRONTEND;
					break;
				}
			}
		}

		return type;
	}
}
