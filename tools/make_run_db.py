#!/usr/bin/env python3
"""Builds the bundled plan database Run.db from the plan JSON assets.

Usage: python3 tools/make_run_db.py <assets dir> <output Run.db>

Reads Action.json, SummaryPlan.json, Plan.json, PlanPackage.json and
PlanPackageAction.json from the assets dir and writes the tables Action,
SummaryPlan, Plan, PlanPackage and PlanPackageAction, mapped the way
com.eldevik.library.runDataInit.SqliteBuilder maps them. The schema follows the
@Table/@Column annotations of library/data/{Action,PlanPackage,PlanPackageAction}
and library/runData/{Plan,PlanSummary}: "Id INTEGER PRIMARY KEY AUTOINCREMENT"
first, then the columns in field order, int -> INTEGER, String -> TEXT, unique
columns "UNIQUE ON CONFLICT REPLACE", index = true -> CREATE INDEX.

Stricter than the app's parser: a missing key, a non-integer number, a
duplicate unique value or a dangling reference stops the build with an error
instead of silently losing rows. Standard library only.
"""
import json
import os
import re
import sqlite3
import sys

INT = "INTEGER"
TEXT = "TEXT"

# Per table: asset file, top-level key, columns as
# (column name, SQL type, JSON key, unique, index), in the model's field order.
TABLES = [
    ("Action", "Action.json", "Action", [
        ("actionId", INT, "actionId", True, False),
        ("actionType", INT, "actionType", False, False),
        ("actionDistance", INT, "actionDistance", False, False),
        ("actionDuration", INT, "actionDuration", False, False),
        ("actionFrequence", INT, "actionFrequence", False, False),
        ("actionHeat", INT, "actionHeat", False, False),
    ]),
    # The model class is PlanSummary; its table is SummaryPlan.
    ("SummaryPlan", "SummaryPlan.json", "SummaryPlan", [
        ("summaryPlanLevel", INT, "summaryPlanLevel", False, False),
        ("summaryPlanIndex", INT, "summaryPlanIndex", True, False),
        ("summaryPlanName", TEXT, "summaryPlanName", False, False),
        ("summaryPlanText", TEXT, "summaryPlanText", False, False),
    ]),
    ("Plan", "Plan.json", "Plan", [
        ("planId", INT, "planId", True, False),
        ("planIndex", INT, "planIndex", False, False),
        ("planName", TEXT, "planName", False, False),
        ("planText", TEXT, "planText", False, False),
        ("planIntroduction", TEXT, "planIntroduction", False, False),
    ]),
    ("PlanPackage", "PlanPackage.json", "PlanPackage", [
        ("planPackageId", INT, "planPackageId", True, False),
        ("planPackageOrder", INT, "planPackageOrder", False, False),
        ("planPackageTargetfrequence", INT, "planPackageTargetfrequence", False, False),
        ("planPackageTargetdistance", INT, "planPackageTargetdistance", False, False),
        ("planPackageDuration", INT, "planPackageDuration", False, False),
        ("planPackageHeat", INT, "planPackageHeat", False, False),
        ("shipPlan", INT, "shipPlan", False, True),
        ("planPackageText", TEXT, "planPackageText", False, False),
        ("planPackageWeekorder", INT, "planPackageWeekorder", False, False),
        ("planPackageWeektext", TEXT, "planPackageWeektext", False, False),
    ]),
    ("PlanPackageAction", "PlanPackageAction.json", "PlanPackageAction", [
        ("planPackageActionId", INT, "planPackageActionId", True, False),
        ("planPackageActionOrder", INT, "planPackageActionOrder", False, False),
        ("shipAction", INT, "shipAction", False, False),
        ("shipPlanPackage", INT, "shipPlanPackage", False, True),
    ]),
]

_INT_TEXT = re.compile(r"^[+-]?[0-9]+$")


class DataError(Exception):
    pass


def to_int(value, where):
    """Integer.parseInt(jsonObj.getString(key)): a JSON integer or a numeric string."""
    if isinstance(value, bool):
        raise DataError("%s: boolean is not a number" % where)
    if isinstance(value, int):
        text = str(value)
    elif isinstance(value, str):
        text = value
    else:
        # getString on 1.0 gives "1.0", which parseInt rejects.
        raise DataError("%s: %r is not an integer" % (where, value))
    if not _INT_TEXT.match(text):
        raise DataError("%s: %r is not an integer" % (where, value))
    number = int(text)
    if not -2 ** 31 <= number < 2 ** 31:
        raise DataError("%s: %d is outside the int range" % (where, number))
    return number


def to_text(value, where):
    if not isinstance(value, str):
        raise DataError("%s: %r is not a string" % (where, value))
    return value


def create_statements(table, columns):
    defs = ["Id INTEGER PRIMARY KEY AUTOINCREMENT"]
    for name, sql_type, _, unique, _ in columns:
        defs.append("%s %s%s" % (name, sql_type, " UNIQUE ON CONFLICT REPLACE" if unique else ""))
    statements = ["CREATE TABLE %s (%s)" % (table, ", ".join(defs))]
    for name, _, _, _, index in columns:
        if index:
            statements.append("CREATE INDEX IF NOT EXISTS index_%s_%s ON %s(%s)" % (table, name, table, name))
    return statements


def load_rows(assets_dir, file_name, key, columns):
    path = os.path.join(assets_dir, file_name)
    with open(path, "rb") as fp:
        raw = fp.read()
    try:
        document = json.loads(raw.decode("utf-8"))
    except (UnicodeDecodeError, ValueError) as e:
        raise DataError("%s: not UTF-8 JSON: %s" % (file_name, e))
    if not isinstance(document, dict) or not isinstance(document.get(key), list):
        raise DataError('%s: expected {"%s": [ ... ]}' % (file_name, key))
    rows = []
    for i, item in enumerate(document[key]):
        if not isinstance(item, dict):
            raise DataError("%s[%d]: not an object" % (file_name, i))
        row = []
        for _, sql_type, json_key, _, _ in columns:
            where = "%s[%d].%s" % (file_name, i, json_key)
            if json_key not in item:
                raise DataError("%s: missing (the app would drop this and every later row)" % where)
            value = item[json_key]
            row.append(to_int(value, where) if sql_type == INT else to_text(value, where))
        rows.append(tuple(row))
    return rows


def check_unique(table, columns, rows):
    for c, (name, _, _, unique, _) in enumerate(columns):
        if unique:
            seen = set()
            for row in rows:
                if row[c] in seen:
                    raise DataError("%s.%s: duplicate value %r" % (table, name, row[c]))
                seen.add(row[c])


def check_references(data, assets_dir):
    """The joins the app relies on."""
    col = {t: [c[0] for c in cols] for t, _, _, cols in TABLES}

    def values(table, name):
        return [row[col[table].index(name)] for row in data[table]]

    plan_ids = set(values("Plan", "planId"))
    package_ids = set(values("PlanPackage", "planPackageId"))
    action_ids = set(values("Action", "actionId"))
    summary_indexes = set(values("SummaryPlan", "summaryPlanIndex"))
    for v in values("PlanPackage", "shipPlan"):
        if v not in plan_ids:
            raise DataError("PlanPackage.shipPlan %d names no Plan.planId" % v)
    for v in values("PlanPackageAction", "shipPlanPackage"):
        if v not in package_ids:
            raise DataError("PlanPackageAction.shipPlanPackage %d names no PlanPackage.planPackageId" % v)
    for v in values("PlanPackageAction", "shipAction"):
        if v not in action_ids:
            raise DataError("PlanPackageAction.shipAction %d names no Action.actionId" % v)
    for v in values("Plan", "planIndex"):
        if v not in summary_indexes:
            raise DataError("Plan.planIndex %d names no SummaryPlan.summaryPlanIndex" % v)
    for t in values("Action", "actionType"):
        if not 1 <= t <= 7:
            raise DataError("Action.actionType %d outside 1..7" % t)

    # Per plan, packages sorted by planPackageId must carry planPackageOrder 0, 1, 2, ...
    # and keep each week together; every plan needs at least one package.
    packages = {}
    for row in data["PlanPackage"]:
        r = dict(zip(col["PlanPackage"], row))
        packages.setdefault(r["shipPlan"], []).append(r)
    with_actions = set(values("PlanPackageAction", "shipPlanPackage"))
    for plan_id in sorted(plan_ids):
        plist = sorted(packages.get(plan_id, []), key=lambda r: r["planPackageId"])
        if not plist:
            raise DataError("Plan %d has no PlanPackage" % plan_id)
        weeks_done = set()
        last_week = None
        for position, r in enumerate(plist):
            if r["planPackageOrder"] != position:
                raise DataError("PlanPackage %d: planPackageOrder %d, expected %d (0-based position by planPackageId)"
                                % (r["planPackageId"], r["planPackageOrder"], position))
            if r["planPackageWeekorder"] != last_week:
                if r["planPackageWeekorder"] in weeks_done:
                    raise DataError("Plan %d: week %d is split" % (plan_id, r["planPackageWeekorder"]))
                weeks_done.add(r["planPackageWeekorder"])
                last_week = r["planPackageWeekorder"]
            if r["planPackageId"] not in with_actions:
                raise DataError("PlanPackage %d has no PlanPackageAction" % r["planPackageId"])

    # SqliteInitiator reloads the Plan rows from Plan10003.json: it must agree with Plan.json.
    reload_path = os.path.join(assets_dir, "Plan10003.json")
    if os.path.exists(reload_path):
        columns = [c for t, _, _, c in TABLES if t == "Plan"][0]
        reload_rows = load_rows(assets_dir, "Plan10003.json", "Plan", columns)
        if sorted(reload_rows) != sorted(data["Plan"]):
            raise DataError("Plan10003.json differs from Plan.json")
    else:
        sys.stderr.write("warning: %s missing (SqliteInitiator reads it)\n" % reload_path)


def build(assets_dir, output):
    data = {}
    for table, file_name, key, columns in TABLES:
        rows = load_rows(assets_dir, file_name, key, columns)
        check_unique(table, columns, rows)
        data[table] = rows
    check_references(data, assets_dir)

    out_dir = os.path.dirname(os.path.abspath(output))
    os.makedirs(out_dir, exist_ok=True)
    temp = output + ".tmp"
    for leftover in (temp, temp + "-journal"):
        if os.path.exists(leftover):
            os.remove(leftover)
    db = sqlite3.connect(temp)
    try:
        for table, _, _, columns in TABLES:
            for statement in create_statements(table, columns):
                db.execute(statement)
            names = ", ".join(c[0] for c in columns)
            marks = ", ".join("?" for _ in columns)
            db.executemany("INSERT INTO %s (%s) VALUES (%s)" % (table, names, marks), data[table])
        db.commit()
    finally:
        db.close()
    os.replace(temp, output)
    return {table: len(rows) for table, rows in data.items()}


def main(argv):
    if len(argv) != 3:
        sys.stderr.write("usage: python3 %s <assets dir> <output Run.db>\n" % argv[0])
        return 2
    try:
        counts = build(argv[1], argv[2])
    except (DataError, OSError) as e:
        sys.stderr.write("make_run_db: %s\n" % e)
        return 1
    print("make_run_db: wrote %s (%s)" % (argv[2], ", ".join("%s %d" % kv for kv in counts.items())))
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv))
