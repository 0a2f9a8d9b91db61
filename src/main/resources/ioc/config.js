/*
 * The IoC beans that Assessment.getIoc loads: the settings "config" and the three Daos.
 * dao_rdb (the source database) and dao_test (the assessment database) speak Oracle's SQL, so
 * they take Nutz's Oracle expert whatever the database says it is. dao_mem is the in-memory
 * HSQLDB that HsqldbServer starts.
 */
var ioc = {
	config : {
		type : "org.nutz.ioc.impl.PropertiesProxy",
		fields : {
			paths : [ "config.properties" ]
		}
	},
	ds_rdb : {
		type : "com.alibaba.druid.pool.DruidDataSource",
		events : { create : "init", depose : "close" },
		fields : {
			url : { java : "$config.get('rdb.url')" },
			username : { java : "$config.get('rdb.username')" },
			password : { java : "$config.get('rdb.password')" },
			maxActive : { java : "$config.getInt('db.maxActive')" },
			maxWait : { java : "$config.getInt('db.maxWait')" }
		}
	},
	ds_test : {
		type : "com.alibaba.druid.pool.DruidDataSource",
		events : { create : "init", depose : "close" },
		fields : {
			url : { java : "$config.get('test.url')" },
			username : { java : "$config.get('test.username')" },
			password : { java : "$config.get('test.password')" },
			maxActive : { java : "$config.getInt('db.maxActive')" },
			maxWait : { java : "$config.getInt('db.maxWait')" }
		}
	},
	ds_mem : {
		type : "com.alibaba.druid.pool.DruidDataSource",
		events : { create : "init", depose : "close" },
		fields : {
			url : { java : "$config.get('mem.url')" },
			username : { java : "$config.get('mem.username')" },
			password : { java : "$config.get('mem.password')" },
			maxActive : { java : "$config.getInt('db.maxActive')" },
			maxWait : { java : "$config.getInt('db.maxWait')" }
		}
	},
	dao_rdb : {
		type : "org.nutz.dao.impl.NutDao",
		fields : {
			expert : { java : "org.nutz.dao.jdbc.Jdbcs.getExpert('oracle', '')" },
			dataSource : { refer : "ds_rdb" }
		}
	},
	dao_test : {
		type : "org.nutz.dao.impl.NutDao",
		fields : {
			expert : { java : "org.nutz.dao.jdbc.Jdbcs.getExpert('oracle', '')" },
			dataSource : { refer : "ds_test" }
		}
	},
	dao_mem : {
		type : "org.nutz.dao.impl.NutDao",
		fields : {
			dataSource : { refer : "ds_mem" }
		}
	}
};
