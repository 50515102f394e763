/*
 * Maps the host name of an outgoing call to a cloud service label and a location string, for
 * Amazon Web Services hosts ending in .amazonaws.com and Azure storage hosts ending in
 * .core.windows.net. getCallData picks the parser by domain suffix. Each parser splits the host on
 * dots and reads labels from the right, checking them against the fixed region, service or
 * storage-type sets built in the static blocks, and returns null when a needed label is not
 * recognized. The leading labels that remain become the bucket or storage account name.
 */
package com.dynatrace.diagnostics.core.analytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * This Analyzer provides logic to resolve cloud environment information from host information.
 */
public class CloudCallAnalyzer {

	private static final String STORAGE_GATEWAY_SERVICE = "storagegateway";
	private static final String ELB_SERVICE = "elasticloadbalancing";
	private static final String ELASTIC_BEANSTALK_SERVICE = "elasticbeanstalk";
	private static final String AUTO_SCALING_SERVICE = "autoscaling";
	private static final String SQS_SERVICE = "sqs";
	private static final String SNS_SERVICE = "sns";
	private static final String SDB_SERVICE = "sdb";
	private static final String EMAIL_SERVICE = "email";
	private static final String RDS_SERVICE = "rds";
	private static final String ELASTICACHE_SERVICE = "elasticache";
	private static final String EMR_SERVICE = "elasticmapreduce";
	private static final String EC2_SERVICE = "ec2";
	private static final String DYNAMODB_SERVICE = "dynamodb";
	private static final String CLOUDWATCH_SERVICE = "monitoring";
	private static final String CLOUDSEARCH_SERVICE = "cloudsearch";
	private static final String CLOUDFORMATION_SERVICE = "cloudformation";
	private static final String S3_SERVICE = "s3";
	private static final String STS_SERVICE = "sts"; // Amazon Security Token Service
	
	private static final String AZURE_QUEUE_TYPE = "queue";
	private static final String AZURE_TABLE_TYPE = "table";
	private static final String AZURE_BLOB_TYPE = "blob";

	/**
	 * Default region to be used for the global Amazon S3 endpoint
	 */
	public static final String DEFAULT_AWS_REGION = "US default";
	private static final String AWS_DOMAIN_SUFFIX = ".amazonaws.com";
	
	private static final String AZURE_DOMAIN_SUFFIX = ".core.windows.net";
	
	private static final String AWS_LABEL_PREFIX = "Amazon ";
	private static final String AZURE_LABEL_PREFIX = "Microsoft Azure ";

	/**
	 * CloudCallData is holding the common information to identify an outgoing web service call.
	 * 
	 */
	public static class CloudCallData {

		public String agent;	// eg. bucketname (region)
		public String group;	// eg. Service name

		/**
		 * Package-private, so only code in this package creates instances; both fields stay public
		 * and mutable.
		 */
		CloudCallData(String agent, String group) {
			this.agent = agent;
			this.group = group;
		}
	};


	/**
	 * Has a display name for each Azure storage type. formatAzureLabel reads it only after
	 * AZURE_STORAGE_TYPES has accepted the type, and both hold the same three keys, so the lookup
	 * never yields null.
	 */
	private static final Map<String,String> AZURE_STORAGE_LABELS;
	private static final Set<String> AZURE_STORAGE_TYPES = new HashSet<String>(5);
	
	static {
		AZURE_STORAGE_TYPES.add(AZURE_BLOB_TYPE);
		AZURE_STORAGE_TYPES.add(AZURE_TABLE_TYPE);
		AZURE_STORAGE_TYPES.add(AZURE_QUEUE_TYPE);
		
		AZURE_STORAGE_LABELS = new HashMap<String, String>(5);
		AZURE_STORAGE_LABELS.put(AZURE_BLOB_TYPE, "BLOB");
		AZURE_STORAGE_LABELS.put(AZURE_TABLE_TYPE, "Table");
		AZURE_STORAGE_LABELS.put(AZURE_QUEUE_TYPE, "Queue");
	}

	/**
	 * Regions recognized in the label just before the service name; a host with any other label
	 * there gets DEFAULT_AWS_REGION.
	 */
	private static final Set<String> AWS_REGIONS;
	/**
	 * First labels of regional S3 endpoints written with a dash (s3-<region>); such hosts are
	 * rewritten to the dotted s3.<region> form before parsing.
	 */
	private static final Set<String> S3_REGIONAL_HOSTS;
	private static final Set<String> AWS_SERVICES;
	
	static {
		AWS_REGIONS = new HashSet<String>();
		AWS_REGIONS.add("us-east-1");
		AWS_REGIONS.add("us-west-2");
		AWS_REGIONS.add("us-west-1");
		AWS_REGIONS.add("eu-west-1");
		AWS_REGIONS.add("ap-southeast-1");
		AWS_REGIONS.add("ap-northeast-1");
		AWS_REGIONS.add("sa-east-1");

		
		S3_REGIONAL_HOSTS = new HashSet<String>();
		S3_REGIONAL_HOSTS.add("s3-us-west-2");
		S3_REGIONAL_HOSTS.add("s3-us-west-1");
		S3_REGIONAL_HOSTS.add("s3-eu-west-1");
		S3_REGIONAL_HOSTS.add("s3-ap-southeast-1");
		S3_REGIONAL_HOSTS.add("s3-ap-northeast-1");
		S3_REGIONAL_HOSTS.add("s3-sa-east-1");

		AWS_SERVICES = new HashSet<String>();
		AWS_SERVICES.add(CLOUDFORMATION_SERVICE);
		AWS_SERVICES.add(CLOUDSEARCH_SERVICE);
		AWS_SERVICES.add(CLOUDWATCH_SERVICE);
		AWS_SERVICES.add(DYNAMODB_SERVICE);
		AWS_SERVICES.add(EC2_SERVICE);
		AWS_SERVICES.add(EMR_SERVICE);
		AWS_SERVICES.add(ELASTICACHE_SERVICE);
		AWS_SERVICES.add(RDS_SERVICE);
		AWS_SERVICES.add(EMAIL_SERVICE);
		AWS_SERVICES.add(SDB_SERVICE);
		AWS_SERVICES.add(SNS_SERVICE);
		AWS_SERVICES.add(STS_SERVICE);
		AWS_SERVICES.add(SQS_SERVICE);
		AWS_SERVICES.add(S3_SERVICE);
		AWS_SERVICES.add(AUTO_SCALING_SERVICE);
		AWS_SERVICES.add(ELASTIC_BEANSTALK_SERVICE);
		AWS_SERVICES.add(ELB_SERVICE);
		AWS_SERVICES.add(STORAGE_GATEWAY_SERVICE);
	}

	/**
	 * Has a display name for every entry of AWS_SERVICES, so formatAwsLabel never appends null for
	 * a service that passed isAwsService.
	 */
	private static final Map<String, String> AWS_SERVICE_LABELS = new HashMap<String, String>(25);

	static {
		AWS_SERVICE_LABELS.put(CLOUDFORMATION_SERVICE, "CloudFormation");
		AWS_SERVICE_LABELS.put(CLOUDSEARCH_SERVICE, "CloudSearch");
		AWS_SERVICE_LABELS.put(CLOUDWATCH_SERVICE, "CloudWatch");
		AWS_SERVICE_LABELS.put(DYNAMODB_SERVICE, "DynamoDB");
		AWS_SERVICE_LABELS.put(EC2_SERVICE, "EC2");
		AWS_SERVICE_LABELS.put(EMR_SERVICE, "Elastic MapReduce");
		AWS_SERVICE_LABELS.put(ELASTICACHE_SERVICE, "ElastiCache");
		AWS_SERVICE_LABELS.put(RDS_SERVICE, "RDS");
		AWS_SERVICE_LABELS.put(EMAIL_SERVICE, "SES");
		AWS_SERVICE_LABELS.put(SDB_SERVICE, "SDB");
		AWS_SERVICE_LABELS.put(SNS_SERVICE, "SNS");
		AWS_SERVICE_LABELS.put(STS_SERVICE, "Security Token Service");
		AWS_SERVICE_LABELS.put(SQS_SERVICE, "SQS");
		AWS_SERVICE_LABELS.put(S3_SERVICE, "S3");
		AWS_SERVICE_LABELS.put(AUTO_SCALING_SERVICE, "Auto Scaling");
		AWS_SERVICE_LABELS.put(ELASTIC_BEANSTALK_SERVICE, "Elastic Beanstalk");
		AWS_SERVICE_LABELS.put(ELB_SERVICE, "Elastic Load Balancing");
		AWS_SERVICE_LABELS.put(STORAGE_GATEWAY_SERVICE, "Storage Gateway");
	}

	/**
	 * Tries to resolve Requests to Cloud Services from host information.
	 * 
	 * @param host
	 * @return CloudCallData instance or null, if none could be determined.
	 */
	public static CloudCallData getCallData(String host) {
		if (host == null) return null;

		// Only the suffix is checked here; a host under the suffix without a recognized service
		// still gets null from the parser.
		if (host.endsWith(AWS_DOMAIN_SUFFIX)) {
			return parseAwsCallData(host);
		} else if (host.endsWith(AZURE_DOMAIN_SUFFIX)) {
			return parseAzureCallData(host);
		}
		return null;
	}

	private static CloudCallData parseAwsCallData(String host) {

		String bucketName = null;
		String region = null;
		String service = null;
		StringBuilder agent = null;

		// StringUtils.split drops empty tokens, so consecutive dots yield no empty labels.
		String[] name = StringUtils.split(host, '.');

		if (name.length < 3) return null;

		// 1st step: check service, consider bucketname later
		int offset = name.length - 3;

		// offset points at the label just left of amazonaws.com. Example:
		// mybucket.s3-eu-west-1.amazonaws.com has s3-eu-west-1 there; it is rewritten to
		// mybucket.s3.eu-west-1.amazonaws.com, and after re-splitting, offset 2 points at
		// eu-west-1.
		if (isS3RegionalHost(name[offset])) {
			// we have a regional S3 endpoint - replace it with a universal one
			String universal = rewriteS3Host(host);
			name = universal.split("\\.");
			offset = name.length - 3;
		}

		// next on is the region if existing
		if (isAwsRegion(name[offset])) {
			// Consumes the region and moves offset one label left. Without a region offset stays
			// put, so the same label is then checked as the service.
			region = name[offset--];
		} else {
			/*
			 * If no region is given, use global default region.
			 */
			region = DEFAULT_AWS_REGION;
		}

		// Example: ec2.us-west-1.amazonaws.com gives region us-west-1 and service ec2, leaves
		// offset at -1, and produces agent "us-west-1" with group "Amazon EC2".
		if (isAwsService(name[offset])) {
			service = name[offset--];
		} else {
			return null;
		}

		// Only S3 hosts carry a bucket name, built by joining labels 0..offset with dots:
		// a.b.s3.amazonaws.com gives bucket a.b and agent "a.b (US default)". For other services,
		// leftover labels are ignored.
		if (offset > -1 && isS3Service(service)) {

			// we might have a bucketname
			bucketName = name[0];

			for (int i = 0; i < offset; ++i) {
				if (bucketName == null) {
					bucketName = name[i+1];
				} else {
					bucketName += "." + name[i+1];
				}
			}
		}

		service = formatAwsLabel(service);

		if (bucketName != null) {
			agent = new StringBuilder(bucketName);
			agent.append(" ").append("(").append(region).append(")");
		} else {
			agent = new StringBuilder(region);
		}

		return new CloudCallData(agent.toString(), service);
	}

	private static String formatAwsLabel(String service) {
		return AWS_LABEL_PREFIX + AWS_SERVICE_LABELS.get(service);
	}

	private static String formatAzureLabel(String service) {
		return AZURE_LABEL_PREFIX + AZURE_STORAGE_LABELS.get(service);
	}

	private static String rewriteS3Host(String host) {
		StringBuilder result = new StringBuilder(host);

		// index points at the "s" of the last "s3-", so index+2 is the dash. The later labels
		// amazonaws and com contain no "s3-", so the match lies in the regional label.
		int index = result.lastIndexOf("s3-");

		// replace dash with dot
		result.setCharAt(index + 2, '.');

		return result.toString();
	}

	private static boolean isS3Service(String service) {
		return S3_SERVICE.equals(service);
	}
	
	private static boolean isS3RegionalHost(String shortname) {
		return S3_REGIONAL_HOSTS.contains(shortname);
	}

	private static boolean isAwsRegion(String shortname) {
		return AWS_REGIONS.contains(shortname);
	}

	private static boolean isAwsService(String service) {
		return AWS_SERVICES.contains(service);
	}

	private static CloudCallData parseAzureCallData(String host) {

		// A host needs the account, the storage type and the three suffix labels, e.g.
		// myaccount.blob.core.windows.net.
		String[] name = host.split("\\.");

		// skip "core.windows.net" at the host end
		if (name.length < 5) return null;

		int offset = name.length - 4;

		// The storage type is the label just before core.windows.net; offset then points at the
		// last account label.
		String service = name[offset--];

		if (!AZURE_STORAGE_TYPES.contains(service)) return null;

		String storageAccount = name[0];

		// Joins labels 0..offset, so a.b.queue.core.windows.net gives account a.b and group
		// "Microsoft Azure Queue".
		for (int i = 0; i < offset; ++i) {
			if (storageAccount == null) {
				storageAccount = name[i+1];
			} else {
				storageAccount += "." + name[i+1];
			}
		}

		service = formatAzureLabel(service);

		return new CloudCallData(storageAccount, service);
	}
}
