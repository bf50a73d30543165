-- The program's own tables in GP3WH: the queue that AutoSymedex fills and the landing run drains,
-- and the settings that the landing run reads.
create table t_symedex_fundcode (
	id number(10) primary key,
	fundcode varchar2(20),
	fdate varchar2(8),
	timeflag varchar2(10),
	luodiflag varchar2(1),
	priority varchar2(1),
	threadname varchar2(50),
	status number(1),
	last_time date,
	des varchar2(10)
);

create sequence seq_symedex_fundcode_id;

create table t_symedex_param (
	pname varchar2(50) primary key,
	pvalue varchar2(50),
	last_time date
);
