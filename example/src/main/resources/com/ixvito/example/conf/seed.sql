insert into ORD_MASTER (ID, ORDER_NO, CUSTOMER, ORDER_DATE, AMOUNT, REMARK) values (ORD_SEQ.nextval, 'SO-0001', 'Northwind Traders', DATE '2024-03-01', 1250.00, 'First order')
insert into ORD_MASTER (ID, ORDER_NO, CUSTOMER, ORDER_DATE, AMOUNT, REMARK) values (ORD_SEQ.nextval, 'SO-0002', 'Blue Harbor Supply', DATE '2024-03-04', 480.50, null)
insert into ORD_MASTER (ID, ORDER_NO, CUSTOMER, ORDER_DATE, AMOUNT, REMARK) values (ORD_SEQ.nextval, 'SO-0003', 'Northwind Traders', DATE '2024-03-11', 92.00, 'Rush delivery')
insert into ORD_LINE (ID, ORDER_ID, LINE_NO, ITEM, QTY, PRICE) select ORD_SEQ.nextval, ID, 1, 'Steel bolts M8', 500, 1.50 from ORD_MASTER where ORDER_NO = 'SO-0001'
insert into ORD_LINE (ID, ORDER_ID, LINE_NO, ITEM, QTY, PRICE) select ORD_SEQ.nextval, ID, 2, 'Washers M8', 1000, 0.50 from ORD_MASTER where ORDER_NO = 'SO-0001'
insert into ORD_LINE (ID, ORDER_ID, LINE_NO, ITEM, QTY, PRICE) select ORD_SEQ.nextval, ID, 1, 'Cable ties', 961, 0.50 from ORD_MASTER where ORDER_NO = 'SO-0002'
insert into ORD_LINE (ID, ORDER_ID, LINE_NO, ITEM, QTY, PRICE) select ORD_SEQ.nextval, ID, 1, 'Hinges', 23, 4.00 from ORD_MASTER where ORDER_NO = 'SO-0003'
insert into EIP_FACT (FACT_ID, FACT_NO, NAME, NAME_EN, IS_DISABLED) values ('F01', 'N01', 'North Plant 1', 'North Plant 1', 'N')
insert into EIP_FACT (FACT_ID, FACT_NO, NAME, NAME_EN, IS_DISABLED) values ('F09', 'N09', 'North Plant 9', 'North Plant 9 (closed)', 'Y')
insert into EIP_DEPT (DEPT_ID, NAME, NAME_EN, FACT_ID) values ('D100', 'Sales', 'Sales', 'F01')
insert into EIP_DEPT (DEPT_ID, NAME, NAME_EN, FACT_ID) values ('D900', 'Stores', 'Stores', 'F09')
insert into EIP_USER (USER_ID, LOGIN_ID, NAME, NAME_EN, EMAIL, FACT_ID, FACT_NO, DEPT_ID, ID_GHR, SEX, IS_DISABLED) values ('U0001', 'alice', 'Alice Chen', 'Alice Chen', 'alice@localhost', 'F01', 'N01', 'D100', 100001, 'F', 'N')
insert into EIP_USER (USER_ID, LOGIN_ID, NAME, NAME_EN, EMAIL, FACT_ID, FACT_NO, DEPT_ID, ID_GHR, SEX, IS_DISABLED) values ('U0002', 'bob', 'Bob Lin', 'Bob Lin', 'bob@localhost', 'F01', 'N01', 'D100', 100002, 'M', 'Y')
insert into EIP_USER (USER_ID, LOGIN_ID, NAME, NAME_EN, EMAIL, FACT_ID, FACT_NO, DEPT_ID, ID_GHR, SEX, IS_DISABLED) values ('U0003', 'carol', 'Carol Wang', 'Carol Wang', 'carol@localhost', 'F09', 'N09', 'D900', 100003, 'F', 'N')
insert into EIP_USER (USER_ID, LOGIN_ID, NAME, NAME_EN, EMAIL, FACT_ID, FACT_NO, DEPT_ID, ID_GHR, SEX, IS_DISABLED) values ('U0004', 'dave', 'Dave Chang', 'Dave Chang', 'dave@localhost', 'F01', 'N01', 'D100', 100004, 'M', 'N')
