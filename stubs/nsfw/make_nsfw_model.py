#!/usr/bin/python3
"""Stand-in (not the real classifier): writes 001_org/src/main/resources/nsfw_model.onnx, a plain ONNX
model of the shape core/NsfwRuntime.kt runs (input [1,224,224,3] RGB floats in 0..1, output one row of
five class probabilities summing to 1). Its output is computed from the pixels: with s the share of
skin-toned pixels (Kovac's RGB rule), f = s^8 goes to the classes [1] and [3] the app adds (f/2 each), the
rest (1-f)/3 to each other class. The power keeps warm-toned pictures and faces (a frame mostly, not wholly,
of skin tone) under the app's 0.85, so an ordinary picture passes and a frame filled with skin tone is flagged.

Run once with Debian's python3-onnx: /usr/bin/python3 stubs/nsfw/make_nsfw_model.py (the build uses the
committed file).
"""
import os

import numpy as np
from onnx import TensorProto, checker, helper, numpy_helper, save

c = lambda name, v, t=np.float32: numpy_helper.from_array(np.array(v, dtype=t), name)
nodes = [helper.make_node("Gather", ["input", f"i{k}"], [ch], axis=3) for k, ch in enumerate("RGB")]
nodes += [
    helper.make_node("Greater", ["R", "t_r"], ["r_ok"]),
    helper.make_node("Greater", ["G", "t_g"], ["g_ok"]),
    helper.make_node("Greater", ["B", "t_b"], ["b_ok"]),
    helper.make_node("Sub", ["R", "G"], ["rg"]),
    helper.make_node("Sub", ["R", "B"], ["rb"]),
    helper.make_node("Greater", ["rg", "t_d"], ["rg_ok"]),
    helper.make_node("Greater", ["rb", "t_d"], ["rb_ok"]),
    helper.make_node("And", ["r_ok", "g_ok"], ["a1"]),
    helper.make_node("And", ["a1", "b_ok"], ["a2"]),
    helper.make_node("And", ["a2", "rg_ok"], ["a3"]),
    helper.make_node("And", ["a3", "rb_ok"], ["skin"]),
    helper.make_node("Cast", ["skin"], ["skin_f"], to=TensorProto.FLOAT),
    helper.make_node("ReduceMean", ["skin_f"], ["s3"], axes=[1, 2], keepdims=0),
    helper.make_node("Reshape", ["s3", "shape11"], ["s1"]),
    helper.make_node("Mul", ["s1", "s1"], ["s2"]),
    helper.make_node("Mul", ["s2", "s2"], ["s4"]),
    helper.make_node("Mul", ["s4", "s4"], ["s"]),
    helper.make_node("Mul", ["s", "half"], ["flagged"]),
    helper.make_node("Sub", ["one", "s"], ["not_s"]),
    helper.make_node("Mul", ["not_s", "third"], ["other"]),
    helper.make_node("Concat", ["other", "flagged", "other", "flagged", "other"], ["probs"], axis=1),
]
inits = [c(f"i{k}", k, np.int64) for k in range(3)] + [
    c("t_r", 95 / 255), c("t_g", 40 / 255), c("t_b", 20 / 255), c("t_d", 15 / 255),
    c("shape11", [1, 1], np.int64), c("half", 0.5), c("one", 1.0), c("third", 1 / 3),
]
graph = helper.make_graph(
    nodes, "nsfw_standin",
    [helper.make_tensor_value_info("input", TensorProto.FLOAT, [1, 224, 224, 3])],
    [helper.make_tensor_value_info("probs", TensorProto.FLOAT, [1, 5])],
    inits,
)
model = helper.make_model(graph, opset_imports=[helper.make_opsetid("", 13)], producer_name="evritro-stand-in")
model.ir_version = 7
checker.check_model(model)
out = os.path.join(os.path.dirname(__file__), "../../001_org/src/main/resources/nsfw_model.onnx")
save(model, os.path.normpath(out))
