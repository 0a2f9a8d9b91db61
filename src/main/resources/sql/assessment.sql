-- The assessment database's own tables (dao_test), in Oracle's SQL.
-- In production the two hourly tables are range-partitioned by C_DATATIME, one partition a day,
-- and PartitionMaintainJob keeps those partitions.

-- Station tables: one row a version of a station, valid from STARTTIME to ENDTIME (yyyyMMdd);
-- an item_* column is 1 where the station reports that item.
CREATE TABLE IF NOT EXISTS sta_mdos_nat (
    iiiii VARCHAR2(10),
    starttime VARCHAR2(8),
    endtime VARCHAR2(8),
    provnice VARCHAR2(10),
    item_t NUMBER(1) DEFAULT 0,
    item_p NUMBER(1) DEFAULT 0,
    item_sealevelp NUMBER(1) DEFAULT 0,
    item_u NUMBER(1) DEFAULT 0,
    item_td NUMBER(1) DEFAULT 0,
    item_e NUMBER(1) DEFAULT 0,
    item_lauto NUMBER(1) DEFAULT 0,
    item_f NUMBER(1) DEFAULT 0,
    item_fauto NUMBER(1) DEFAULT 0,
    item_fmost NUMBER(1) DEFAULT 0,
    item_fmaximum NUMBER(1) DEFAULT 0,
    item_autorain NUMBER(1) DEFAULT 0,
    time_autorain VARCHAR2(10),
    item_d0 NUMBER(1) DEFAULT 0,
    item_d05 NUMBER(1) DEFAULT 0,
    item_d10 NUMBER(1) DEFAULT 0,
    item_d15 NUMBER(1) DEFAULT 0,
    item_d20 NUMBER(1) DEFAULT 0,
    item_d40 NUMBER(1) DEFAULT 0,
    item_d80 NUMBER(1) DEFAULT 0,
    item_d160 NUMBER(1) DEFAULT 0,
    item_d320 NUMBER(1) DEFAULT 0,
    item_tg NUMBER(1) DEFAULT 0,
    item_v_auto NUMBER(1) DEFAULT 0,
    time_lauto VARCHAR2(10),
    c_ischeck NUMBER(1)
);

CREATE TABLE IF NOT EXISTS sta_mdos_reg (
    v01000 VARCHAR2(10),
    iiiii VARCHAR2(10),
    starttime VARCHAR2(8),
    endtime VARCHAR2(8),
    provnice VARCHAR2(10),
    item_t NUMBER(1) DEFAULT 0,
    item_p NUMBER(1) DEFAULT 0,
    item_u NUMBER(1) DEFAULT 0,
    item_f NUMBER(1) DEFAULT 0,
    item_fauto NUMBER(1) DEFAULT 0,
    item_fmost NUMBER(1) DEFAULT 0,
    item_fmaximum NUMBER(1) DEFAULT 0,
    item_autorain NUMBER(1) DEFAULT 0,
    time_autorain VARCHAR2(10),
    c_ischeck NUMBER(1)
);

-- Abnormal (changed) records of the stations.
CREATE TABLE IF NOT EXISTS ASSESS_STA_abnormal (
    V01000 VARCHAR2(10),
    iiiii VARCHAR2(10),
    V_NCODE VARCHAR2(10),
    C_IYMDHMS DATE,
    C_DATATIME DATE,
    C_ELECODE VARCHAR2(20),
    F_CODE VARCHAR2(10),
    V_CODE VARCHAR2(50),
    type VARCHAR2(10),
    C_ISCHECK NUMBER(1)
);

-- Hourly and daily results, one row a station, time and element.
CREATE TABLE IF NOT EXISTS ASSESS_NAT_STA_HOUR (
    C_ID VARCHAR2(50),
    C_IYMDHMS DATE,
    iiiii VARCHAR2(10),
    v01000 VARCHAR2(10),
    details VARCHAR2(1000),
    V_NCODE VARCHAR2(10),
    C_ISCHECK NUMBER(1),
    C_DATATIME DATE,
    C_ELECODE VARCHAR2(10),
    V_RECEIVE NUMBER(6),
    V_RIGHT NUMBER(6),
    V_ERR NUMBER(6),
    V_SUSPI NUMBER(6),
    V_LACK NUMBER(6)
);

CREATE TABLE IF NOT EXISTS ASSESS_REG_STA_HOUR (
    C_ID VARCHAR2(50),
    C_IYMDHMS DATE,
    iiiii VARCHAR2(10),
    v01000 VARCHAR2(10),
    details VARCHAR2(1000),
    V_NCODE VARCHAR2(10),
    C_ISCHECK NUMBER(1),
    C_DATATIME DATE,
    C_ELECODE VARCHAR2(10),
    V_RECEIVE NUMBER(6),
    V_RIGHT NUMBER(6),
    V_ERR NUMBER(6),
    V_SUSPI NUMBER(6),
    V_LACK NUMBER(6)
);

CREATE TABLE IF NOT EXISTS ASSESS_NAT_STA_DAY (
    C_ID VARCHAR2(50),
    C_IYMDHMS DATE,
    iiiii VARCHAR2(10),
    v01000 VARCHAR2(10),
    details VARCHAR2(1000),
    V_NCODE VARCHAR2(10),
    C_ISCHECK NUMBER(1),
    C_DATATIME DATE,
    C_ELECODE VARCHAR2(10),
    V_RECEIVE NUMBER(6),
    V_RIGHT NUMBER(6),
    V_ERR NUMBER(6),
    V_SUSPI NUMBER(6),
    V_LACK NUMBER(6)
);

CREATE TABLE IF NOT EXISTS ASSESS_REG_STA_DAY (
    C_ID VARCHAR2(50),
    C_IYMDHMS DATE,
    iiiii VARCHAR2(10),
    v01000 VARCHAR2(10),
    details VARCHAR2(1000),
    V_NCODE VARCHAR2(10),
    C_ISCHECK NUMBER(1),
    C_DATATIME DATE,
    C_ELECODE VARCHAR2(10),
    V_RECEIVE NUMBER(6),
    V_RIGHT NUMBER(6),
    V_ERR NUMBER(6),
    V_SUSPI NUMBER(6),
    V_LACK NUMBER(6)
);

-- Detail rows of the hourly results that have lack, err or suspi entries.
CREATE TABLE IF NOT EXISTS ASSESS_NAT_DETAIL (
    V01000 VARCHAR2(10),
    iiiii VARCHAR2(10),
    v_ncode VARCHAR2(10),
    C_ISCHECK NUMBER(1),
    C_DATATIME DATE,
    C_ELECODE VARCHAR2(10),
    DETAILS VARCHAR2(1000)
);

CREATE TABLE IF NOT EXISTS ASSESS_REG_DETAIL (
    V01000 VARCHAR2(10),
    iiiii VARCHAR2(10),
    v_ncode VARCHAR2(10),
    C_ISCHECK NUMBER(1),
    C_DATATIME DATE,
    C_ELECODE VARCHAR2(10),
    DETAILS VARCHAR2(1000)
);
