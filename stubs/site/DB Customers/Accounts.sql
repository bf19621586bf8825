-- Sample account database: the machines of each account and their aliases.
CREATE TABLE Machines (UserName TEXT, MachineName TEXT);
CREATE TABLE Alias (MachineName TEXT, MachineAlias TEXT);
INSERT INTO Machines VALUES ('demo', 'M1'), ('demo', 'M2'), ('other', 'M3');
INSERT INTO Alias VALUES ('M1', 'Bar Centrale');
